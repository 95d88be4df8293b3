/*
 * Binds survey items to cards in a RecyclerView and opens ActivitySurveyDetails for an existing
 * survey when a card is tapped. The list, context and parent name are static so that the static
 * view holder can reach them. Every new adapter overwrites them, so clicks always consult the list
 * of the most recently constructed adapter. A tap opens details only when the parent name equals
 * ActivitySurveyMain's simple name.
 */
package com.dravedex.sfa1.Survey_Old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class SurveyCardAdapter extends RecyclerView.Adapter<SurveyCardAdapter.SurveyCardViewHolder> {
    private static List<SurveyItem> surveys;
    private static Context context;
    private static String parentName;

    public SurveyCardAdapter(Context context, List<SurveyItem> surveys, String parentName) {
        this.surveys = surveys;
        this.context = context.getApplicationContext();
        this.parentName = parentName;
    }

    @Override
    public int getItemCount() {
        return this.surveys.size();
    }

    //Overriding this method
    @Override
    public void onBindViewHolder(SurveyCardViewHolder surveyCardViewHolder, int i) {
        // Each string already carries its label prefix from loadSurveys, so it is set as it is.
        surveyCardViewHolder.refNoText.setText(surveys.get(i).refNo);
        surveyCardViewHolder.priceText.setText(surveys.get(i).price);
        surveyCardViewHolder.nameText.setText(surveys.get(i).surveyName);
        surveyCardViewHolder.stockRotationText.setText(surveys.get(i).stockRotation);
    }

    //Overriding this method
    @Override
    public SurveyCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Defining the view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_survey, viewGroup, false);
        //Defining the ViewHolder
        SurveyCardViewHolder surveyHolder = new SurveyCardViewHolder(v, viewType);
        return surveyHolder;
    }

    public static class SurveyCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String tag = "";
        TextView refNoText;
        TextView priceText;
        TextView nameText;
        TextView stockRotationText;

        public SurveyCardViewHolder(View itemview, int viewType) {
            super(itemview);

            refNoText = (TextView) itemview.findViewById(R.id.tvSurveyRefNo);
            priceText = (TextView) itemview.findViewById(R.id.tvSurveyPrice);
            nameText = (TextView) itemview.findViewById(R.id.tvSurveyName);
            stockRotationText = (TextView) itemview.findViewById(R.id.tvStockRotation);

            itemview.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the item is being removed or before a pending layout
            // places it, and then there is no list entry to read.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Recovers the bare number from the display text. With a label 'Ref', the text 'Ref:
            // A17' splits into 'Ref' and ' A17', and trimming index 1 gives 'A17'.
            String surveyNo = surveys.get(pos).refNo.split(":")[1].trim();

            // Cards show stored surveys, so details open in edit mode and load the saved fields.
            Boolean isNewSurvey = false;

            if (!(view instanceof ImageView) && view instanceof View) {
                if (parentName.equals(ActivitySurveyMain.class.getSimpleName())) {

                    Intent intent = new Intent(view.getContext(), ActivitySurveyDetails.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("SurveyNO", surveyNo);
                    bundle.putBoolean("IsNewSurveys", isNewSurvey);
                    intent.putExtras(bundle);
                    // The card's context is the hosting ActivitySurveyMain, so no
                    // new-task flag is needed.
                    view.getContext().startActivity(intent);
                }
            }
        }
    }
}

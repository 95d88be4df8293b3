/*
 * Adapter that shows surveys as cards with a title, a description and a done icon, and reports
 * taps to an OnSurveyClickListener with the survey's id and completed flag. Both binding and click
 * handling read items by adapter position from the shared static list.
 */
package com.dravedex.sfa1.Survey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sales.R;

import java.util.List;

public class SurveyListAdapter extends RecyclerView.Adapter<SurveyListAdapter.SurveyViewHolder>   {
    /**
     * Static, so every adapter instance shares the list from the most recently
     * constructed one. The view holder's click handler reads this shared list.
     */
    private static List<SurveyListItem> surveys;

    private Context context;

    OnSurveyClickListener listener;

    /**
     * Replaces the shared list for every instance of the adapter.
     */
    public SurveyListAdapter(Context context, List<SurveyListItem> surveys) {
        this.surveys = surveys;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.surveys.size();
    }

    /**
     * caseId carries the id of the tapped survey.
     */
    public interface OnSurveyClickListener {
        void onItemClick(int caseId, int completed);
    }

    // Setter for listener.
    public void setOnItemClickListener(final OnSurveyClickListener listener) {
        // Must be set before the user can tap, because onClick calls the listener without a null
        // check.
        this.listener = listener;
    }

    public class SurveyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView descriptionView;
        ImageView doneImageView;

        public SurveyViewHolder(View itemView, int viewType) {
            super(itemView);

            bindViews();

            itemView.setOnClickListener(this);

        }

        private void bindViews(){
            titleView = (TextView) itemView.findViewById(R.id.tvSurveyTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.tvSurveyDescription);
            doneImageView = (ImageView) itemView.findViewById(R.id.ivSurveyDoneImage);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION is returned while an item is being removed or laid out, so such taps are
            // ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Only itemView has this click handler, so taps reach the listener through the View
            // branch below.
            int surveyId = surveys.get(pos).id;
            int completed = surveys.get(pos).completed;
            if (v instanceof ImageView){

            }
            else if (v instanceof View){
                listener.onItemClick(surveyId, completed);
            }

        }
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder holder, int position) {


        holder.titleView.setText(surveys.get(position).title);
        holder.descriptionView.setText(surveys.get(position).description);
        // A completed value above 0 shows the icon. INVISIBLE rather than GONE keeps the card
        // layout the same for both states.
        if((surveys.get(position).completed)>0){
            holder.doneImageView.setVisibility(View.VISIBLE);
        }
        else{
            holder.doneImageView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_surveylist, parent, false);

        SurveyViewHolder vh = new SurveyViewHolder(itemView, viewType); // pass the view to View Holder
        return vh;
    }

}

/*
 * Binds a list of CustomerItem rows to cardview_customer cards in a RecyclerView. Each bind fills
 * the text fields, picks a visit icon from visitStatus, loads the photo through Glide when the
 * file exists, and shows the call objective only when it is non-empty. A tap on a card reads that
 * row's route and customer ids from the list and passes them to the registered
 * OnItemClickListener. The adapter keeps the list reference it was given.
 */
package com.dravedex.sfa1.Customer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;
import com.dravedex.sales.ImageSizes;
import com.dravedex.sales.R;

import java.io.File;
import java.util.List;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {
    /**
     * Null until setOnCustomerClickListener is called, and reset to null when the adapter is
     * detached.
     */
    private OnItemClickListener clickCallback;
    private List<CustomerItem> customers;
    private Context context;

    public interface OnItemClickListener {
        void onCustomerSelected(int routeId, int customerId);
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        TextView addressView;
        TextView emailView;
        TextView taxNumberView;
        TextView creditView;
        TextView creditTermView;
        TextView contactView;
        TextView callObjectiveView;

        /**
         * customerId and sequence are filled in by onBindViewHolder; onClick overwrites customerId
         * from the list at tap time.
         */
        int customerId;
        int sequence;
        ImageView imageView;
        ImageView visitIconView;

        /**
         * Each view is looked up once per holder, so binding only sets values.
         */
        public CustomerViewHolder(View itemView, int viewType) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvCustomerName);
            codeView = (TextView) itemView.findViewById(R.id.tvCustomerCode);
            contactView = (TextView) itemView.findViewById(R.id.tvCustomerContact);
            taxNumberView = (TextView) itemView.findViewById(R.id.tvCustomerTaxNumber);
            addressView = (TextView) itemView.findViewById(R.id.tvCustomerAddress);
            emailView = (TextView) itemView.findViewById(R.id.tvCustomerEmail);
            creditView = (TextView) itemView.findViewById(R.id.tvCustomerCredit);
            creditTermView = (TextView) itemView.findViewById(R.id.tvCustomerCreditTerm);
            callObjectiveView = (TextView) itemView.findViewById(R.id.tvCustomerCallObjective);
            imageView = (ImageView) itemView.findViewById(R.id.ivCustomerImage);
            visitIconView = (ImageView) itemView.findViewById(R.id.ivCustomerVisit);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both ids are read from the list when the tap happens, not from the holder's fields.
            // clickCallback must be set before a tap, because onDetachedFromRecyclerView sets it back to
            // null.
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION when the holder's position is not known, for
            // example after its item was removed and before the next layout.
            if (position == RecyclerView.NO_POSITION || clickCallback == null) {
                return;
            }
            int routeId = customers.get(position).routeId;
            customerId = customers.get(position).customerId;
            clickCallback.onCustomerSelected(routeId, customerId);
        }
    }

    public CustomerListAdapter(Context context, List<CustomerItem> customerItems) {
        this.customers = customerItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    public void setOnCustomerClickListener(OnItemClickListener listener) {
        this.clickCallback = listener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.clickCallback = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_customer, parent, false);
        return new CustomerViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        // Example: code "C001" and subtitle "North" give "C001 | North".
        String detail = customers.get(position).code + " | " + customers.get(position).subtitle;

        holder.nameView.setText(customers.get(position).name);
        holder.codeView.setText(detail);
        holder.contactView.setText(customers.get(position).contact);
        holder.addressView.setText(customers.get(position).address);
        holder.emailView.setText(customers.get(position).email);
        holder.taxNumberView.setText(customers.get(position).taxNumber);
        holder.creditView.setText(customers.get(position).credit);
        holder.creditTermView.setText(customers.get(position).creditTerm);

        // Holders are recycled, so the pending Glide load and the old drawable are cleared first;
        // otherwise the previous customer's photo, or a load that finishes late, could show on
        // this card.
        GlideHelper.with(context).clear(holder.imageView);
        holder.imageView.setImageDrawable(null);

        File filesDirectory = context.getFilesDir();
        String baseFilePath = filesDirectory.getAbsolutePath();
        String imagePath = customers.get(position).imagePath;
        String childPath = "customers";
        File mypath = new File(baseFilePath, childPath);
        String path = mypath.getAbsolutePath();
        int visitStatus = customers.get(position).visitStatus;

        // waiting is the default for any status other than 1 or 3, such as 0 or 2.
        int imageRes = R.drawable.waiting;

        if(visitStatus == 1){
            imageRes = R.drawable.misscall;
        }else if(visitStatus == 3){
            imageRes = R.drawable.successvisit;
        }

        holder.visitIconView.setImageDrawable(ContextCompat.getDrawable(context, imageRes));

        // Only an existing file is loaded; otherwise the image view stays empty from the clear
        // above.
        if (imagePath != null) {
            File photo = new File(imagePath);
            if (photo.exists()) {
                GlideRequest<Drawable> imageRequest = GlideHelper.with(context).load(photo);
                // Loads the photo at ImageSizes.sizes[0] in both dimensions with no
                // transformation.
                imageRequest.override(ImageSizes.sizes[0], ImageSizes.sizes[0]);
                imageRequest.dontTransform();
                imageRequest.into(holder.imageView);
            }
        }

        // The view is set to VISIBLE or GONE explicitly on every bind because a recycled holder
        // may carry the previous row's visibility; GONE also removes the view's space.
        if (customers.get(position).callObjective != null && customers.get(position).callObjective.length() > 0) {
            holder.callObjectiveView.setVisibility(View.VISIBLE);
            holder.callObjectiveView.setText(customers.get(position).callObjective);
        } else {
            holder.callObjectiveView.setVisibility(View.GONE);
        }

        holder.sequence = customers.get(position).sequence;
        holder.customerId = customers.get(position).customerId;
    }
}

/*
 * Builds one form row per ticket for the extra details its type asks for: a name field, a date
 * field and a check box. Each shows only when its flag on the Tickets item is set, and gets " *"
 * when required. A TextWatcher writes the typed name straight back into the list item. Check box
 * changes and taps on the date field go to the TicketsDetailRequestInterface listener with a
 * position. A chosen date passes through datePickerListener into myCalendar and
 * updateRequestedDate, which stores it on the item as dd/MM/yyyy and redraws the list.
 */
package uk.co.dortetor.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import uk.co.dortetor.activity.tickets.TicketsDetailRequestInterface;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Tickets;

public class TicketsDetailRequestInfoAdapter extends RecyclerView.Adapter<TicketsDetailRequestInfoAdapter.TicketsViewHolder> {

    /**
     * This is the list the caller passed in, and binds write entered values and titles into its
     * items.
     */
    private ArrayList<Tickets> mTicketsList;
    private Context mContxt;
    /**
     * myCalendar holds the picked date; only its year, month and day are set, and the other fields
     * keep the values from construction.
     */
    private Calendar myCalendar, mCal;
    private int mYear, mMonth, mDay;
    private DatePickerDialog mDatePickerDialog;
    private String myFormat;
    private SimpleDateFormat dateFormat;
    private int clickedPos;
    private TicketsDetailRequestInterface listener;
    private String TAG = "TicketsDetailRequestInfoAdapter";

    public TicketsDetailRequestInfoAdapter(Context mContxt, ArrayList<Tickets> mTicketsList, TicketsDetailRequestInterface listener) {
        this.mContxt = mContxt;
        this.mTicketsList = mTicketsList;

        myCalendar = Calendar.getInstance();
        mCal = Calendar.getInstance();
        myFormat = "dd/MM/yyyy";
        // A fixed locale keeps the stored date text the same whatever the device's locale is.
        dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        this.listener = listener;

    }

    @NonNull
    @Override
    public TicketsDetailRequestInfoAdapter.TicketsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContxt).inflate(R.layout.item_tickets_details_request_info, parent, false);
        TicketsViewHolder viewHolder = new TicketsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsDetailRequestInfoAdapter.TicketsViewHolder holder, final int position) {

        // With a positive dummy id the label suffix is the ticket string plus the id, e.g. id 2
        // gives the ticket text followed by "2"; zero or below uses the request_ticket string.
        String dummyID = "";
        if (mTicketsList.get(position).getDummyId() > 0) {
            dummyID = mContxt.getResources().getString(R.string.ticket) + mTicketsList.get(position).getDummyId();
        } else {
            dummyID = mContxt.getResources().getString(R.string.request_ticket);
        }

        // The heading fills the required_info_for_ticket format with the type name and that
        // suffix.
        holder.txtRequiredInfo.setText(mContxt.getResources().getString(R.string.required_info_for_ticket, mTicketsList.get(position).getTypeName(), dummyID));
        // The same two parts, joined with no separator, are stored on the item as its
        // required-information title.
        mTicketsList.get(holder.getAbsoluteAdapterPosition()).setRequiredInformationTitle(mTicketsList.get(position).getTypeName() + dummyID);
        // Each field group is hidden with GONE in its else branch, so a recycled row does not keep
        // the fields of an earlier ticket.
        if (mTicketsList.get(position).isRequestName()) {
            holder.txtRequestedName.setVisibility(View.VISIBLE);
            holder.etxtRequestedNameString.setVisibility(View.VISIBLE);
            String tempName = mTicketsList.get(position).getRequestNameString();
            if (mTicketsList.get(position).isRequestNameRequired()) {
                holder.txtRequestedName.setText(tempName.concat(" *"));
            } else {
                holder.txtRequestedName.setText(tempName);
            }

        } else {
            holder.txtRequestedName.setVisibility(View.GONE);
            holder.etxtRequestedNameString.setVisibility(View.GONE);
        }

        if (mTicketsList.get(position).isRequestDate()) {
            holder.txtRequestedDate.setVisibility(View.VISIBLE);
            holder.etxtRequestedDateString.setVisibility(View.VISIBLE);
            String tempDate = mTicketsList.get(position).getRequestDateString();
            if (mTicketsList.get(position).isRequestDateRequired()) {
                holder.txtRequestedDate.setText(tempDate.concat(" *"));
            } else {
                holder.txtRequestedDate.setText(tempDate);
            }
        } else {
            holder.txtRequestedDate.setVisibility(View.GONE);
            holder.etxtRequestedDateString.setVisibility(View.GONE);
        }

        if (mTicketsList.get(position).isRequestCheck()) {
            holder.chkBoxRequstCheck.setVisibility(View.VISIBLE);
            if (mTicketsList.get(position).isRequestCheckRequired()) {
                holder.chkBoxRequstCheck.setText(mTicketsList.get(position).getRequestCheckString().concat(" *"));
            } else {
                holder.chkBoxRequstCheck.setText(mTicketsList.get(position).getRequestCheckString());
            }
            holder.chkBoxRequstCheck.setChecked(mTicketsList.get(position).getIsInfoChecked());
        } else {
            holder.chkBoxRequstCheck.setVisibility(View.GONE);
        }

        // The required marker depends only on the three required flags, not on which fields are
        // shown.
        if (mTicketsList.get(position).isRequestNameRequired() || mTicketsList.get(position).isRequestDateRequired()|| mTicketsList.get(position).isRequestCheckRequired()){
            holder.required_checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.required_checkbox.setVisibility(View.GONE);
        }

        // The watcher from the previous bind is removed first; otherwise each bind would stack one
        // more watcher on the same field.
        if (holder.nameWatcher != null) {
            holder.etxtRequestedNameString.removeTextChangedListener(holder.nameWatcher);
        }
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read from the holder when the text changes, so the text lands in
                // the item the row shows now.
                mTicketsList.get(holder.getAbsoluteAdapterPosition()).setEnteredRequestName(s.toString());
            }
        };
        holder.etxtRequestedNameString.addTextChangedListener(holder.nameWatcher);

        // Setting the listener again on each bind replaces the old one; it reports the position
        // captured at this bind.
        holder.chkBoxRequstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.setCheckbox(isChecked, position);
            }
        });

        holder.etxtRequestedDateString.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the tapped field and the row's current position, and the date
                // picking is left to it.
                listener.setDate(v, holder.getAbsoluteAdapterPosition());
                Log.d(TAG, "clicked Pos: " + holder.getBindingAdapterPosition());
                Log.d(TAG, "Holder Pos: " + position);
            }
        });

        // A single field holds this listener, so each bind replaces it; the chosen year, month and
        // day go into myCalendar and then into the item at clickedPos.
        datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateRequestedDate(clickedPos);
            }

        };

    }

    /**
     * Formats myCalendar as dd/MM/yyyy into the item's entered date, then notifyDataSetChanged
     * rebinds every visible row.
     */
    private void updateRequestedDate(int pos) {
        Log.d(TAG, "updateRequestedDate -- pos: " + pos);
        mTicketsList.get(pos).setEnteredRequestDate(dateFormat.format(myCalendar.getTime()));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTicketsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Ids equal positions, so an id follows the index rather than a particular ticket.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only at the same
     * position; onCreateViewHolder ignores the type and inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener;

    /**
     * Keeps a row's views and the name watcher attached to its EditText, so the next bind can
     * detach that watcher.
     */
    public class TicketsViewHolder extends RecyclerView.ViewHolder {
        TextView txtRequiredInfo, txtRequestedName, txtRequestedDate, required_name, required_date, required_checkbox;
        EditText etxtRequestedNameString, etxtRequestedDateString;
        CheckBox chkBoxRequstCheck;
        TextWatcher nameWatcher;

        TicketsViewHolder(View itemView) {
            super(itemView);

            txtRequiredInfo = (TextView) itemView.findViewById(R.id.txt_required_info);
            txtRequestedName = (TextView) itemView.findViewById(R.id.txt_requested_name);
            txtRequestedDate = (TextView) itemView.findViewById(R.id.txt_requested_date);
            etxtRequestedNameString = (EditText) itemView.findViewById(R.id.etxt_requested_name_string);
            etxtRequestedDateString = (EditText) itemView.findViewById(R.id.etxt_requested_date_string);
            chkBoxRequstCheck = (CheckBox) itemView.findViewById(R.id.chk_box_requst_check);
            required_checkbox = (TextView) itemView.findViewById(R.id.required_checkbox);
        }
    }
}

/*
 * Shows a list of radiology reports as rows of the shared search list layout, each with the report
 * icon, a patient label, the report description and a timestamp. getItemId and getView both index
 * into the list held since construction.
 */
package com.ralvetro.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.medO.RadReportMedO;

import java.util.List;

public class SearchResultsRadReportListAdapter extends BaseAdapter {
    private List<RadReportMedO> resultsList;
    private Context context;

    public SearchResultsRadReportListAdapter(final List<RadReportMedO> resultsList, final Context context) {
        this.resultsList = resultsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultsList.size();
    }

    @Override
    public RadReportMedO getItem(final int index) {
        return resultsList.get(index);
    }

    @Override
    public long getItemId(final int index) {
        // The report's own id serves as the row id.
        return resultsList.get(index).getId();
    }

    @Override
    public View getView(final int index, final View cell, final ViewGroup container) {
        LinearLayout linearLayout = null;
        try {
            RadReportMedO radReportMedO = resultsList.get(index);
            TextView tvUser, tvText, tvCreated, tvStudyType;
            // A fresh row is inflated on every call, and the cell argument is not consulted.
            linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_list, container, false);
            ImageView ivStudyTypeThumbnail = (ImageView) linearLayout.findViewById(R.id.ivStudyTypeThumbnail);

            ivStudyTypeThumbnail.setImageResource(R.drawable.report);
            tvUser = (TextView) linearLayout.findViewById(R.id.PatientName);
            // Sex is always included with no null check, so a report for a female patient aged 30
            // gives "Name (F/30)".
            tvUser.setText(radReportMedO.getPatientFullName() + " (" + radReportMedO.getPatientSex() + "/" + radReportMedO.getPatientAge() + ")");

            tvText = (TextView) linearLayout.findViewById(R.id.Modality);
            tvText.setText(radReportMedO.getReportDescription());
            tvStudyType = (TextView) linearLayout.findViewById(R.id.tvStudyType);
            tvCreated = (TextView) linearLayout.findViewById(R.id.Created);
            tvCreated.setText(radReportMedO.getTimeStamp());
        } catch (Exception ex) {
            // Binding failures are only logged, and whatever row exists, or null, is returned.
            ex.printStackTrace();
        }
        return linearLayout;
    }
}

/*
 * Turns each lab report search result into a search_list row showing the report icon, the patient
 * name with sex and age, the report description, the test name and the timestamp. A fresh row is
 * inflated on every call, and all text is black except the description, which is blue.
 */
package com.ralvetro.base.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.medO.LabReportMedO;

import java.util.List;

public class SearchResultsLabReportListAdapter extends BaseAdapter{

	private List<LabReportMedO> resultsList;
	private Context context;

	public SearchResultsLabReportListAdapter(List<LabReportMedO> resultsList, Context context) {
		this.resultsList = resultsList;
		this.context = context;
	}
	
	public int getCount() {
		return resultsList.size();
	}

	public LabReportMedO getItem(int position) {
		return resultsList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the reports' own ids.
		return resultsList.get(position).getId();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		try {
			LabReportMedO reportMedO = resultsList.get(position);
			itemLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.search_list, parent,false);
			
			ImageView ivStudyTypeThumbnail = (ImageView)itemLayout.findViewById(R.id.ivStudyTypeThumbnail);
			ivStudyTypeThumbnail.setImageResource(R.drawable.report);
			
			TextView tvUser = (TextView)itemLayout.findViewById(R.id.PatientName);
			tvUser.setTextColor(Color.BLACK);
			// A sex that is null or the literal text "null" in any case is left out, giving Name
			// (age) instead of Name (sex/age).
			if(reportMedO.getPatientSex()==null || reportMedO.getPatientSex().equalsIgnoreCase("null"))
				tvUser.setText(reportMedO.getPatientFullName()+ " ("+ reportMedO.getPatientAge() +")");
			else
				tvUser.setText(reportMedO.getPatientFullName() + " ("+reportMedO.getPatientSex()+"/"+ reportMedO.getPatientAge() +")");

			
			TextView tvText = (TextView)itemLayout.findViewById(R.id.Modality);
			tvText.setText(reportMedO.getReportDescription());
			tvText.setTextColor(Color.BLUE);
			
			
			TextView testNameText = (TextView)itemLayout.findViewById(R.id.TestName);
			testNameText.setText(reportMedO.getTestName());
			testNameText.setTextColor(Color.BLACK);
			TextView view = (TextView)itemLayout.findViewById(R.id.tvStudyType);
			
			TextView tvCreated = (TextView)itemLayout.findViewById(R.id.Created);
			// The timestamp is shown exactly as the report holds it, without the reformatting that
			// the image study list applies.
			tvCreated.setText(reportMedO.getTimeStamp());
			tvCreated.setTextColor(Color.BLACK);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the partly filled row is returned, or null if the failure came before
		// inflation.
		return itemLayout;
	}

}

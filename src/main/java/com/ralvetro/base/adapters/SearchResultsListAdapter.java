/*
 * Turns each image study search result into a search_list row, inflating a fresh row on every
 * call. The row icon shows whether the study has images at all, whether any are on the device,
 * whether it has a report and whether it has several subscribers. The text shows patient details,
 * the study description and a timestamp reformatted by getDate.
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
import com.ralvetro.base.medO.ImageStudyMedO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class is the adapter for the search list items from server
 */
public class SearchResultsListAdapter extends BaseAdapter {

	private List<ImageStudyMedO> resultsList;
	private Context context;

	/**
	 * Constructs the adapter to add the search items to the list
	 * 
	 * @param resultsList
	 *            Contains the search items
	 * @param context
	 *            Application context
	 */
	public SearchResultsListAdapter(List<ImageStudyMedO> resultsList, Context context) {
		this.resultsList = resultsList;
		this.context = context;
	}

	public int getCount() {
		return resultsList.size();
	}

	public ImageStudyMedO getItem(int position) {
		return resultsList.get(position);
	}

	public long getItemId(int position) {
		return resultsList.get(position).getId();
	}

	// Reformats the timestamp for display; returns it unchanged if it cannot be parsed
	private String getDate(String timeStampStr){
	
		try{
		// Both formats use the device's default locale and a 12-hour clock with an AM/PM marker;
		// the numeric month becomes a short month name, so 03 turns into Mar in an English locale.
		// A null input also makes parse throw, so null comes back.
		SimpleDateFormat existingFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
		Date parsedDate = existingFormat.parse(timeStampStr);
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");	
		
		timeStampStr = sdf.format(parsedDate);
		
		}catch (Exception e) {
		}
		return timeStampStr;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		try {
			ImageStudyMedO study = resultsList.get(position);
			itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_list, parent, false);

			ImageView ivStudyTypeThumbnail = (ImageView) itemLayout.findViewById(R.id.ivStudyTypeThumbnail);
			// Studies with no series image anywhere get the grey cross. Otherwise, images on the
			// device select the normal icons and images stored only elsewhere select the "_black"
			// variants; within each set, multiple subscribers and a report choose among four
			// icons. For example, one subscriber, no report and images on the device gives study.
			if (study.isAtleastOneSeriesImageExists()) {
				if (study.isAtleastOneSeriesImageExistsOnDevice()) {
					if (study.isHasMultipleSubscribers()) {
						if (study.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple);
						}
					} else {
						if (study.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study);
						}
					}
				} else {
					if (study.isHasMultipleSubscribers()) {
						if (study.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple_black);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple_black);
						}
					} else {
						if (study.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_black);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_black);
						}
					}
				}
			} else {
				ivStudyTypeThumbnail.setImageResource(R.drawable.cross_grey_final);
			}

			TextView tvUser = (TextView) itemLayout.findViewById(R.id.PatientName);
			// A sex that is null or the literal text "null" is dropped, so the line reads Name
			// (age) rather than Name (sex/age).
			if(study.getPatientSex()==null || study.getPatientSex().equalsIgnoreCase("null"))
				tvUser.setText(study.getPatientFullName()+ " ("+ study.getPatientAge() +")");
			else
				tvUser.setText(study.getPatientFullName() + " ("+study.getPatientSex()+"/"+ study.getPatientAge() +")");
			tvUser.setTextColor(Color.BLACK);

			TextView tvText = (TextView) itemLayout.findViewById(R.id.Modality);
			tvText.setText(study.getStudyDescription());
			tvText.setTextColor(Color.BLUE);
			TextView view = (TextView) itemLayout.findViewById(R.id.tvStudyType);

			TextView tvCreated = (TextView) itemLayout.findViewById(R.id.Created);
			// Passed through getDate, so unparseable timestamps appear as stored.
			tvCreated.setText(getDate(study.getTimeStamp()));
			tvCreated.setTextColor(Color.BLACK);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the partly filled row is returned, or null if the failure came before
		// inflation.
		return itemLayout;
	}

}

/*
 * Turns each conversation in the list into one row of the search_list layout, inflating a fresh
 * row on every call instead of reusing convertView. Unread conversations get a highlighted
 * background and black text, and read ones get gray text. The row icon, and for messages the row
 * texts, depend on the conversation's medical object type, and a second icon flags high or urgent
 * severity.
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
import com.ralvetro.base.beans.MedicalMobileObjectType;
import com.ralvetro.base.mo.ConversationMO;

import java.util.List;

/**
 * This class is the adapter for the list containing items from MyBox
 */
public class MyBoxListAdapter extends BaseAdapter {
	private List<ConversationMO> convList;
	private Context context;

	/**
	 * Constructs the adapter
	 * 
	 * @param convList
	 *            Contains the conversations list
	 * @param context
	 *            Application context
	 */
	public MyBoxListAdapter(List<ConversationMO> convList, Context context) {
		this.convList = convList;
		this.context = context;
	}

	/**
	 * Reads the current list on every call, so a list swapped in with setConvList shows once the
	 * list view is told the data changed.
	 */
	public int getCount() {
		return convList.size();
	}

	public List<ConversationMO> getConvList() {
		return convList;
	}

	public void setConvList(List<ConversationMO> convList) {
		this.convList = convList;
	}

	public ConversationMO getItem(int position) {
		return convList.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from the conversation's own id, so two conversations with the same id share
		// a row id.
		return convList.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		try {
			ConversationMO conv = convList.get(position);
			itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_list, parent, false);
			
			// The unread check is repeated for the background and for each text color; read rows
			// keep the layout's default background.
			if(!conv.isRead()){
				itemLayout.setBackgroundResource(R.xml.mybox_row);
			}
			TextView tvUser = (TextView) itemLayout.findViewById(R.id.PatientName);
			tvUser.setText(conv.getPatientName() + " (" + conv.getPatientSex() + "/" + conv.getPatientAge() + ")");
			if(!conv.isRead()){
				tvUser.setTextColor(Color.BLACK);
			} else {
				tvUser.setTextColor(Color.GRAY);
			}

			TextView tvText = (TextView) itemLayout.findViewById(R.id.Modality);
			tvText.setText(conv.getConversationDesc());
			tvText.setTextColor(Color.BLUE);
			
			TextView tvCreated = (TextView) itemLayout.findViewById(R.id.Created);
			tvCreated.setText(conv.getTimeStamp());
			if(!conv.isRead()){
				tvCreated.setTextColor(Color.BLACK);
			} else {
				tvCreated.setTextColor(Color.GRAY);
			}

			ImageView ivStudyTypeThumbnail = (ImageView) itemLayout.findViewById(R.id.ivStudyTypeThumbnail);
			if (conv.getMedicalObjectType() == MedicalMobileObjectType.IMAGE_STUDY) {
				// Image studies use the normal icons when some series image is on the device or a
				// report has been downloaded, and the "_black" variants otherwise. Within each
				// set, multiple subscribers and a report pick one of four icons; for example, a
				// study with images on the device, one subscriber and a report gets study_report.
				if (conv.isAtleastOneSeriesImageExistsOnDevice()
						|| (conv.isHasReport() && conv.isDownloadedFlag())) {
					if (conv.isHasMultipleSubscribers()) {
						if (conv.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple);
						}
					} else {
						if (conv.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study);
						}
					}
				} else {
					if (conv.isHasMultipleSubscribers()) {
						if (conv.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple_black);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple_black);
						}
					} else {
						if (conv.isHasReport()) {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_black);
						} else {
							ivStudyTypeThumbnail.setImageResource(R.drawable.study_black);
						}
					}
				}
			} else if (conv.getMedicalObjectType() == MedicalMobileObjectType.MYBOX_MESSAGE) {
				// Messages replace the patient line with the last sender and the description with
				// the subject, and show the mail icon.
				tvUser.setText(conv.getLastSender());
				tvText.setText(conv.getConvSubject());
				tvCreated.setText(conv.getTimeStamp());
				ivStudyTypeThumbnail.setImageResource(R.drawable.mail);
			} else {
				// Any other type is shown as a report, with its test names filled in.
				ivStudyTypeThumbnail.setImageResource(R.drawable.report);

				TextView testNameText = (TextView) itemLayout.findViewById(R.id.TestName);
				testNameText.setText(conv.getTestNames());
				testNameText.setTextColor(Color.BLACK);
			}

			ImageView ivConvSeverityThumbnail = (ImageView) itemLayout.findViewById(R.id.ivConvSeverityThumbnail);
			// Severity is matched case-insensitively; a null or any other severity leaves the
			// layout's default icon.
			if (conv.getConvSeverity() != null
					&& (conv.getConvSeverity().equalsIgnoreCase("HIGH") || conv.getConvSeverity().equalsIgnoreCase("URGENT"))) {
				ivConvSeverityThumbnail.setImageResource(R.drawable.critical);
			}

			TextView lplQuickViewText = (TextView) itemLayout.findViewById(R.id.lplQuickViewText);
			// The quick-view text stays visible only when the app name resource is exactly "Test
			// Report".
			if (context.getString(R.string.app_name).equals("Test Report")) {
			} else {
				lplQuickViewText.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the partly filled row is returned, or null if the failure came before
		// inflation.
		return itemLayout;
	}

}

/*
 * Binds a mixed list of medical search results to rows of one shared list layout, choosing how
 * each row looks by the item's concrete type. getView inflates the search_list layout and fills
 * the icon, patient label, description and timestamp from either an image study or a lab report.
 * getItemId reads the id from whichever of those two types the item is. The adapter keeps only the
 * list and context it was given and reads the list on every call, so the list's current contents
 * decide the count, the items and the rows.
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
import com.ralvetro.base.medO.LabReportMedO;
import com.ralvetro.base.medO.MedicalObject;

import java.util.List;

public class SearchResultsMedicalObjectListAdapter extends BaseAdapter {
    /**
     * Read directly by every adapter method; index arguments come from the hosting list view and
     * must lie within the list's size.
     */
    private List<MedicalObject> resultsList;
    /**
     * Used to inflate rows and to read the app name string resource.
     */
    private Context context;

    public SearchResultsMedicalObjectListAdapter(final List<MedicalObject> resultsList, final Context context) {
        this.resultsList = resultsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultsList.size();
    }

    @Override
    public MedicalObject getItem(final int index) {
        return resultsList.get(index);
    }

    @Override
    public long getItemId(final int index) {
        // Only image studies and lab reports carry an id here; any other MedicalObject subtype
        // reports 0, so several such rows would share that id.
        return resultsList.get(index) instanceof ImageStudyMedO ? ((ImageStudyMedO) resultsList.get(index)).getId()
                    : resultsList.get(index) instanceof LabReportMedO ? ((LabReportMedO) resultsList.get(index)).getId() : 0;
    }

    @Override
    public View getView(final int index, final View cell, final ViewGroup container) {
        // Stays null if an exception is thrown before inflation, and in that case null is what the
        // method returns.
        LinearLayout linearLayout = null;
        try {
            MedicalObject medO = resultsList.get(index);
            if (medO instanceof ImageStudyMedO) {
                ImageStudyMedO studyMedO = (ImageStudyMedO) medO;
                TextView tvUser, tvText, tvCreated, tvStudyType;
                // A new row is inflated on every call; the cell passed in is not consulted.
                linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_list, container, false);
                ImageView ivStudyTypeThumbnail = (ImageView) linearLayout.findViewById(R.id.ivStudyTypeThumbnail);

                // With no series image at all, the row gets the grey cross. Otherwise the
                // on-device flag chooses between coloured and black icons, and the subscriber and
                // report flags choose among four of each. Example: images on the device, one
                // subscriber and a report give study_report; the same case with no image on the
                // device gives study_report_black.
                if (studyMedO.isAtleastOneSeriesImageExists()) {
                    if (studyMedO.isAtleastOneSeriesImageExistsOnDevice()) {
                        if (studyMedO.isHasMultipleSubscribers()) {
                            if (studyMedO.isHasReport()) {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple);
                            } else {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple);
                            }
                        } else {
                            if (studyMedO.isHasReport()) {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_report);
                            } else {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study);
                            }
                        }
                    } else {
                        if (studyMedO.isHasMultipleSubscribers()) {
                            if (studyMedO.isHasReport()) {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_multiple_black);
                            } else {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_multiple_black);
                            }
                        } else {
                            if (studyMedO.isHasReport()) {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_report_black);
                            } else {
                                ivStudyTypeThumbnail.setImageResource(R.drawable.study_black);
                            }
                        }
                    }
                } else {
                    ivStudyTypeThumbnail.setImageResource(R.drawable.cross_grey_final);
                }
                tvUser = (TextView) linearLayout.findViewById(R.id.PatientName);
                // Sex is shown only when it is non-null and not the literal text null in any
                // letter case. For example, sex M and age 45 give "Name (M/45)"; otherwise the
                // label is "Name (45)".
                if (studyMedO.getPatientSex() != null && !studyMedO.getPatientSex().equalsIgnoreCase("null")) {
                    tvUser.setText(studyMedO.getPatientFullName() + " (" + studyMedO.getPatientSex() + "/" + studyMedO.getPatientAge() + ")");
                } else {
                    tvUser.setText(studyMedO.getPatientFullName() + " (" + studyMedO.getPatientAge() + ")");
                }
                tvUser.setTextColor(Color.BLACK);
                tvText = (TextView) linearLayout.findViewById(R.id.Modality);
                tvText.setText(studyMedO.getStudyDescription());
                tvText.setTextColor(Color.BLUE);
                tvStudyType = (TextView) linearLayout.findViewById(R.id.tvStudyType);
                tvCreated = (TextView) linearLayout.findViewById(R.id.Created);
                tvCreated.setText(studyMedO.getTimeStamp());
                tvCreated.setTextColor(Color.BLACK);
            } else if (medO instanceof LabReportMedO) {
                LabReportMedO reportMedO = (LabReportMedO) medO;
                TextView tvUser, tvText, tvCreated, tvStudyType, testNameText, reportStatusText;
                linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_list, container, false);
                ImageView ivStudyTypeThumbnail = (ImageView) linearLayout.findViewById(R.id.ivStudyTypeThumbnail);
                // Lab reports always use the generic report icon, whatever flags the report has.
                ivStudyTypeThumbnail.setImageResource(R.drawable.report);
                tvUser = (TextView) linearLayout.findViewById(R.id.PatientName);
                tvUser.setTextColor(Color.BLACK);
                if ((reportMedO.getPatientSex() != null) && !(reportMedO.getPatientSex().equalsIgnoreCase("null"))) {
                    tvUser.setText(reportMedO.getPatientFullName() + " (" + reportMedO.getPatientSex() + "/" + reportMedO.getPatientAge() + ")");
                } else {
                    tvUser.setText(reportMedO.getPatientFullName() + " (" + reportMedO.getPatientAge() + ")");
                }
                tvText = (TextView) linearLayout.findViewById(R.id.Modality);
                tvText.setText(reportMedO.getReportDescription());
                tvText.setTextColor(Color.BLUE);
                testNameText = (TextView) linearLayout.findViewById(R.id.TestName);
                testNameText.setText(reportMedO.getTestName());
                testNameText.setTextColor(Color.BLACK);
                tvStudyType = (TextView) linearLayout.findViewById(R.id.tvStudyType);
                // The report status line is filled only when the app name resource equals one
                // fixed value; otherwise the ReportStatus view keeps what the layout defines.
                if (context.getString(R.string.app_name).equals("Sample Clinic")) {
                    reportStatusText = (TextView) linearLayout.findViewById(R.id.ReportStatus);
                    reportStatusText.setText("Report Status :" + reportMedO.getOrderStatus() );
                    reportStatusText.setTextColor(Color.BLACK);
                }
                tvCreated = (TextView) linearLayout.findViewById(R.id.Created);
                tvCreated.setText(reportMedO.getTimeStamp());
                tvCreated.setTextColor(Color.BLACK);
            }
            
           // Runs for both row types: the quick view text is hidden unless the app name resource
           // equals one specific value.
           TextView quickViewText= (TextView) linearLayout.findViewById(R.id.lplQuickViewText);
           if(!context.getString(R.string.app_name).equals("Test Report")){
        	   quickViewText.setVisibility(View.GONE);
           }
            
        } catch (Exception ex) {
            // Any failure while binding is only logged, and the row built so far, or null, is
            // returned.
            ex.printStackTrace();
        }
        return linearLayout;
    }

}

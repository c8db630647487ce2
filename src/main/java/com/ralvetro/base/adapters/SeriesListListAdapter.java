/*
 * Lists the image series of a study, one series_list row per series. getView treats a series whose
 * modality is SR, in any letter case, as an attached report entry. Every other series is shown as
 * an image series with its id, modality, description and image count. Rows are built fresh from
 * the series list on each call.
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
import com.ralvetro.base.medO.ImageSeriesMedO;

import java.util.List;

public class SeriesListListAdapter extends BaseAdapter {
    /**
     * Holds the list passed to the constructor; getCount, getItem, getItemId and getView all read
     * it directly.
     */
    private List<ImageSeriesMedO> seriesList;
    private Context context;

    public SeriesListListAdapter(final List<ImageSeriesMedO> resultsList, final Context context) {
        this.seriesList = resultsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return seriesList.size();
    }

    @Override
    public ImageSeriesMedO getItem(final int index) {
        return seriesList.get(index);
    }

    @Override
    public long getItemId(final int index) {
        return seriesList.get(index).getId();
    }

    @Override
    public View getView(final int index, final View cell, final ViewGroup container) {
        LinearLayout linearLayout = null;
        try {
            ImageSeriesMedO seriesMedO = seriesList.get(index);
            TextView tvUser, tvText, tvImageCount;
            linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.series_list, container, false);
            ImageView ivImageThumbnail = (ImageView) linearLayout.findViewById(R.id.ivImageThumbnail);
            // The case-insensitive match means both "SR" and "sr" produce the report row with its
            // fixed prompt text.
            if (seriesMedO.getModality().equalsIgnoreCase("SR")) {
                ivImageThumbnail.setImageResource(R.drawable.report);
                tvUser = (TextView) linearLayout.findViewById(R.id.tvSeriesId);
                tvUser.setText("Report Available");
                tvUser.setTextColor(Color.BLUE);

                tvText = (TextView) linearLayout.findViewById(R.id.tvSeriesDesc);
                tvText.setText("(Tap to view the attached report)");
                tvText.setTextColor(Color.BLACK);

            } else {
                // The scan icon is set only when at least one image is on the device; otherwise
                // the thumbnail keeps whatever the layout defines.
                if (seriesMedO.isAtleastOneImageExistsOnDevice()) {
                    ivImageThumbnail.setImageResource(R.drawable.image_scan);
                }
                tvUser = (TextView) linearLayout.findViewById(R.id.tvSeriesId);
                // For example, series 3 with modality CT gives "Series 3 (CT)".
                tvUser.setText("Series " + seriesMedO.getSeriesId() + " (" + seriesMedO.getModality() + ")");
                tvUser.setTextColor(Color.BLACK);
                // Null and empty descriptions both show "Description : NA".
                if(seriesMedO.getSeriesDesc()!=null && !"".equals(seriesMedO.getSeriesDesc())) {
                	tvText = (TextView) linearLayout.findViewById(R.id.tvSeriesDesc);
                    tvText.setText("Description : " + seriesMedO.getSeriesDesc());
                    tvText.setTextColor(Color.BLUE);
                }else{
                	tvText = (TextView) linearLayout.findViewById(R.id.tvSeriesDesc);
                    tvText.setText("Description : NA");
                    tvText.setTextColor(Color.BLUE);
                }
                tvImageCount = (TextView) linearLayout.findViewById(R.id.tvImageCount);
                // For example, a series of 12 images gives "(12 Images)".
                tvImageCount.setText("(" + seriesMedO.getNoOfImages() + " Images)");
                tvImageCount.setTextColor(Color.BLACK);

            }
        } catch (Exception ex) {
            // Errors are only logged, and the partly filled row or null is returned.
            ex.printStackTrace();
        }
        return linearLayout;
    }

    /**
     * Only delegates to BaseAdapter, which notifies registered observers so the list redraws from
     * seriesList.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}

/*
 * Shows a list of test-group names in an Android list view, one row per name. The count, item and
 * id methods read the constructor's list by position, and getView inflates a row from
 * testgroups_list with a heading and, except for the "All" entry, the group name below it.
 */
package com.ralvetro.base.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvetro.base.R;

import java.util.List;

public class TestGroupsListAdapter extends BaseAdapter {

	private List<String> testGroupsNameList;
	private Context context;
	
	public TestGroupsListAdapter(List<String> testGroupsNameList, Context context) {
		this.testGroupsNameList = testGroupsNameList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return testGroupsNameList.size();
	}

	@Override
	public String getItem(int position) {
		return testGroupsNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout itemLayout = null;
		try {
			String testName = testGroupsNameList.get(position);
			// A fresh row is inflated on every call, and convertView is never reused.
			itemLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.testgroups_list,parent,false);
			TextView tvTestGroupTypeHeading = (TextView)itemLayout.findViewById(R.id.tvTestGroupTypeHeading);
			tvTestGroupTypeHeading.setTextColor(Color.BLACK);
			// The match is case-sensitive, so only exactly "All" gets the complete-report heading,
			// and tvTestGroup is then left untouched.
			if (testName.equals("All")) 
			{
				tvTestGroupTypeHeading.setText("View Complete Report");  
			} else {
				tvTestGroupTypeHeading.setText("View Tests grouped under :");
				TextView tvTestGroup = (TextView)itemLayout.findViewById(R.id.tvTestGroup);
				tvTestGroup.setText(testName);
				tvTestGroup.setTextColor(Color.BLACK);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		// An out-of-range position throws before inflation, so null is returned in that case.
		return itemLayout;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}

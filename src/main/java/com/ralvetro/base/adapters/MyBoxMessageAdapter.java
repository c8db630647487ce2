/*
 * Shows one MyBox conversation as a fixed list of three rows. The first two rows show the sender
 * and the subject as label and text pairs. The third shows the conversation description rendered
 * as HTML in its own WebView row. getItem returns the same three values by position, and every row
 * reports the conversation id as its item id.
 */
package com.ralvetro.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvetro.base.R;
import com.ralvetro.base.mo.ConversationMO;

/**
 * This class is the adapter for the message rows of a MyBox conversation
 */
public class MyBoxMessageAdapter extends BaseAdapter {
	private ConversationMO conversation;
	private Context context;

	private static final int TYPE_LABEL = 0;
	private static final int TYPE_HTML = 1;

	/**
	 * Constructs the adapter
	 * 
	 * @param convMO
	 *            The conversation to display
	 * @param context
	 *            Application context
	 */
	public MyBoxMessageAdapter(ConversationMO convMO, Context context) {
		conversation = convMO;
		this.context = context;
	}

	public int getCount() {
		// Always three rows, whatever the conversation holds.
		return 3;
	}

	public Object getItem(int position) {
		return (position == 0) ? conversation.getLastSender() : (position == 1) ? conversation.getConvSubject() : (position == 2) ? conversation.getConversationDesc() : null;
	}

	public long getItemId(int position) {
		return conversation.getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		try {
			// A new row is inflated on each call; a passed convertView is not reused.
			itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.message, parent, false);
			itemLayout.setBackgroundResource(R.xml.mybox_row);

			TextView labelText = (TextView) itemLayout.findViewById(R.id.LabelText);
			TextView messageText = (TextView) itemLayout.findViewById(R.id.MessageText);

			if (position == 0) {
				labelText.setText("From :");
				messageText.setText(conversation.getLastSender());
			} else if (position == 1) {
				labelText.setText("Subject :");
				messageText.setText(conversation.getConvSubject());
			} else if (position == 2) {

				labelText.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);

				// The description is wrapped in a minimal page whose viewport fits the device
				// width and allows zooming up to ten times, with body text at 14 pixels.
				String beginHTML = "<html><head>"
						+ "<meta name=\"viewport\" content=\"width=device-width;initial-scale=1.0;maximum-scale=10.0;user-scalable=1\"/>" + "</head><body style='font-size:14px'>";

				String endHTML = "</body></html>";
				String textStr = beginHTML + conversation.getConversationDesc() + endHTML;
				WebView webview = null;
				LayoutInflater inflater = LayoutInflater.from(context);
				// Row 2 returns this separate webview_row layout, so the label row inflated above
				// is not shown for it.
				convertView = inflater.inflate(R.layout.webview_row, null);
				webview = (WebView) convertView.findViewById(R.id.rowWebview);
				webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
				});
				// The description is text from other users: shown as markup, with no script or plugins.
				webview.getSettings().setJavaScriptEnabled(false);
				webview.getSettings().setPluginsEnabled(false);
				// loadData takes the markup as given, with no base URL; the description is
				// inserted unescaped, so its own tags render.
				webview.loadData(textStr, "text/html", "utf-8");
				// The tag holds the WebView so a caller can reach it from the returned row.
				convertView.setTag(webview);
				return convertView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for rows 0 and 1, or after an exception, in which case it may be null.
		return itemLayout;
	}

}

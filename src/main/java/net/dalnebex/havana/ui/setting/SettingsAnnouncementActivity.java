/*
 * Shows a list of notices or FAQ entries fetched from the server in an expandable
 * AnnouncementView. onCreate picks the list kind from the "type" extra, notes whether a
 * page_notice data URI was supplied, and sends one RequestGetNoticeList. onSuccess parses the
 * reply and hands it to showNotices, which fills the view and, for a page_notice launch, opens the
 * first group.
 */
package net.dalnebex.havana.ui.setting;

import android.os.Bundle;

import java.util.ArrayList;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havanacore.request.RequestGetNoticeList;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.AnnouncementItem;
import net.dalnebex.havanacore.response.NoticeListResponse;

public class SettingsAnnouncementActivity extends BaseActivity {
	AnnouncementView contentView;
    private ArrayList<String> titles = null;
    private ArrayList<ArrayList<String>> details = null;
    private ArrayList<String> detail = null;
    boolean hasPageNotice = false;
    /**
     * Builds two lists parallel to the notices: titles[i] is notice i's title and details[i] is a
     * one-element list holding its content. Three notices therefore give three titles and three
     * single-string detail lists. The fields are replaced on every call.
     */
    private void showNotices(NoticeListResponse res) {
    	titles = new ArrayList<String>();
        details = new ArrayList<ArrayList<String>>();
        ArrayList<AnnouncementItem> items = res.getNotices();
        
        for(AnnouncementItem item : items){
        	titles.add(item.getTitle());
        	detail = new ArrayList<String>();
        	detail.add(item.getContent());
        	details.add(detail);
        }
        
        contentView.setData(items, titles, details);
        
        // hasPageNotice was decided in onCreate before the request was sent, so it is already
        // known when the reply arrives.
        if (hasPageNotice) {
        	contentView.expandFirstGroup();
        }
    }
	
	@Override
	public void onSuccess(RequestBase req, String response) {
		hideLoading();
       
        if (req instanceof RequestGetNoticeList) {
            NoticeListResponse res = parseResponse(response, NoticeListResponse.class);
            showNotices(res);
        }
	}
	@Override
	public void onFailure(int code, String message) {
		super.onFailure(code, message);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new AnnouncementView(this);
        setContentView(contentView);
        RequestGetNoticeList req = new RequestGetNoticeList();

        // type 1 shows the FAQ list, type 0 the notice list
        if (getIntent() != null && getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("help")) {
            contentView.setTitle(getString(R.string.faq_text));
            contentView.setType(1);
            req.setNoticeType("help");

        } else {
        	contentView.setTitle(getString(R.string.notice_text));
        	contentView.setType(0);
            req.setNoticeType("notice");
        }

        if (getIntent().getDataString() != null && getIntent().getDataString().startsWith("page_notice")) {
            String id = getIntent().getDataString().replace("page_notice://", "");

            if (id != null && id.length() > 0) {
                hasPageNotice = true;
            }
        }

        apiRequester.setUrlAndPost(req.getUrl(), true);
        apiRequester.send(req);
        showLoading("loading");
    }
}

/*
 * Shows announcement or help entries as an expandable list, one collapsible group per entry with
 * its body text underneath. setData takes three lists that run in parallel by group position: the
 * AnnouncementItem list, which supplies each group's subtitle, the group titles, and one list of
 * child strings per group. The inner adapter reads the outer view's groups, type and context
 * fields directly when it draws a row. So setType and setData have to run before rows are drawn. A
 * type of 0 shows the title followed by a styled subtitle, and any other type shows the title
 * alone.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.base.android.app.util.DisplayUtil;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.response.AnnouncementItem;

public class AnnouncementView extends LinearLayout {
	Context context;

	/**
	 * Read by getGroupView each time a group row is built, so a change only shows on rows built
	 * afterwards; 0 means title plus subtitle.
	 */
	int type = 0;
	/**
	 * Indexed by group position in getGroupView, so it needs at least as many entries as the
	 * titles list passed to setData.
	 */
	ArrayList<AnnouncementItem> groups;

	ExpandableListView listView;

	public AnnouncementView(Context context) {
		super(context);

		this.context = context;

		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.setting_announcement, null));

		listView = (ExpandableListView) findViewById(R.id.elv_list);
	}

	// 첫번째 그룹 펼침
	public void expandFirstGroup() {
		// listView is set in the constructor. expandGroup(0) still relies on setData having
		// supplied at least one group.
		if (listView != null) {
			listView.expandGroup(0);
		}
	}

	// 데이터 셋팅
	public void setData(ArrayList<AnnouncementItem> mGroups, ArrayList<String> titles, ArrayList<ArrayList<String>> childs ) {
		// Stored before the adapter is attached because getGroupView reads groups[groupPosition]
		// as soon as the list starts drawing rows.
		groups = mGroups;

		final AnnouncementAdapter adapter = new AnnouncementAdapter(context, titles, childs);
		listView.setAdapter(adapter);
	}

	// 타이틀 셋팅
	public void setTitle(String title) {
		((TopView) findViewById(R.id.topview)).setTitle(title);
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
	}

	// 화면 타입 설정
	public void setType(int type) {
		// Call before setData, or before the list redraws, for the value to reach the group rows.
		this.type = type;
	}

	/**
	 * Backs the list with the titles and child strings passed to setData. IDs are plain positions,
	 * which is why hasStableIds can report true as long as the lists are not reordered.
	 */
	private class AnnouncementAdapter extends BaseExpandableListAdapter {
		private ArrayList<String> groupTitles = null;
		private ArrayList<ArrayList<String>> childTexts = null;
		private LayoutInflater inflater = null;
		private AnnouncementAdapter.ViewHolder holder = null;

		public AnnouncementAdapter(Context c, ArrayList<String> groups, ArrayList<ArrayList<String>> childs) {
			inflater = LayoutInflater.from(c);
			groupTitles = groups;
			childTexts = childs;
		}

		public String getGroupTitle(int pos) {
			return groupTitles.get(pos);
		}

		public String getChildText(int groupPos, int childPos) {
			return childTexts.get(groupPos).get(childPos);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildText(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Each child string is treated as HTML. Links inside it become tappable through
			// LinkMovementMethod, which is set on the same TextView.
			final String childText = getChildText(groupPosition, childPosition);
			// Child rows are recycled. The holder stored as the view's tag avoids repeating
			// findViewById when a row view is reused.
			if (convertView == null) {
				holder = new AnnouncementAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.setting_announcement_child_item, null);
				holder.childText = (TextView) convertView.findViewById(R.id.tv_child);
				convertView.setTag(holder);
			} else {
				holder = (AnnouncementAdapter.ViewHolder) convertView.getTag();
			}
			holder.childText.setText(Html.fromHtml(childText));
			holder.childText.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childTexts.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupTitle(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Group rows are not recycled: a new row is inflated on every call, so the tag holder
			// here is only read within this call.
			holder = new AnnouncementAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.setting_announcement_group_item, parent, false);
			holder.groupText = (TextView) convertView.findViewById(R.id.tv_group);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_btn);
			convertView.setTag(holder);


			// The arrow drawable follows the expanded state passed in by the list. An expanded
			// group shows arrow_dn and a collapsed one shows arrow_up.
			if (isExpanded) {
				holder.arrowIcon.setImageResource(R.drawable.arrow_dn);
			} else {
				holder.arrowIcon.setImageResource(R.drawable.arrow_up);
			}

			// SpannableStringBuilder 생성
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// A space separates the title from the subtitle. For example, title "Notice" and
			// subtitle "New" give "Notice New", where only "New" is styled.
			ssb.append(getGroupTitle(groupPosition)+" ");	// 1. 정상적으로 필요한 글자 append한다.

			// 뒤에 추가할 스페니어블 문자열
			String str = groups.get(groupPosition).getSubtitle();
			SpannableString span = new SpannableString(str);
			// Both spans cover the whole subtitle, from 0 to str.length(). Because they are set on
			// a separate SpannableString, they move with it when it is appended after the title.
			span.setSpan(new ForegroundColorSpan( 0xff38a2ba ), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The text size is an absolute pixel value, taken from DisplayUtil.dpToPx for 12.5.
			span.setSpan(new AbsoluteSizeSpan(DisplayUtil.dpToPx(context, 12.5f)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(span);

			if (groups.get(groupPosition).getType() == 1) {
			}

			// With type 0 the styled title and subtitle are shown. Any other type shows the plain
			// title plus the trailing space and drops the subtitle.
			if (type == 0) {
				holder.groupText.setText(ssb);
			} else {
				holder.groupText.setText(getGroupTitle(groupPosition)+" ");
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * groupText and arrowIcon are filled only for group rows, and childText only for child
		 * rows.
		 */
		class ViewHolder {
			public TextView groupText;
			public TextView childText;
			public ImageView arrowIcon;
		}
	}
}

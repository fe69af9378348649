/*
 * Lets the user choose gender, birth year, marital status, region and one or more interests, and
 * sends them to the server with a RequestSetMyInfo. Region and interest lists come either from the
 * server through a UserTargetInfoRequest, when the cached copy is over a day old, or from lists
 * saved in AppPrefs. Each list is held as two parallel lists of codes and display names that share
 * indexes. Choices are tracked in the flag fields, and the complete button appears only when all
 * five parts are set. The chosen values are written back to AppPrefs only in onSuccess, after the
 * server answers the update.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.core.android.common.util.HavanaLog;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.RequestSetMyInfo;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.UserTargetInfoRequest;
import net.dalnebex.havanacore.response.InterestItem;
import net.dalnebex.havanacore.response.PointResponse;
import net.dalnebex.havanacore.response.RegionItem;
import net.dalnebex.havanacore.response.SettingsInfoResponse;

public class SettingsAccountActivity extends BaseActivity {

    /**
     * Hidden by updateCompleteButton until every part is chosen; tapping it sends the current
     * choices.
     */
    private View completeButton;
    TextView maleView;
    TextView femaleView;
    Tag selectedTagStyle;
    Tag unselectedTagStyle;
    /**
     * Each selected flag pairs with a value flag (genderSelected with isMale, maritalSelected with
     * isSingle), and the value flag means nothing until its selected flag is true.
     */
    boolean genderSelected = false;
    boolean isMale = false;

    Spinner yearSpinner;
    /**
     * Birth years as strings, 1960 to 2015 in order, 56 entries in all. Spinner position p above 0
     * maps to years.get(p - 1).
     */
    ArrayList<String> years;
    boolean yearSelected = false;
    String selectedYear;

    TextView singleView;
    TextView marriedView;
    boolean maritalSelected = false;
    boolean isSingle = false;

    Spinner regionSpinner;
    boolean regionSelected = false;
    /**
     * Region codes and their display names sit at matching indexes. The spinner shows
     * localRegions, but selectedRegion stores the code.
     */
    ArrayList<String> regions;
    ArrayList<String> localRegions;
    String selectedRegion;

    TagView tagView;
    /**
     * Interest codes and their display names at matching indexes. The tag at index i in tagView
     * corresponds to interests.get(i).
     */
    ArrayList<String> interests;
    ArrayList<String> localInterests;
    /**
     * Counts the selected interest tags; the button needs this count above zero.
     */
    int selectedInterestCount = 0;

    /**
     * Restyles a plain TextView, such as the gender and marital options, to look like a tag, using
     * the style's selector background and text colour.
     */
    private void applyTagStyle(TextView tv, Tag tagStyle) {
        tv.setBackgroundDrawable(TagView.getSelector(tagStyle));
        tv.setTextColor(tagStyle.tagTextColor);
    }

    private void loadSavedSettings() {
        // Values other than "male" or "female" leave both views unselected and genderSelected
        // false.
        String gender = AppPrefs.getGender(this);
        if (gender.contentEquals("male")) {
            applyTagStyle(maleView, selectedTagStyle);
            genderSelected = true;
            isMale = true;
        } else if (gender.contentEquals("female")) {
            applyTagStyle(femaleView, selectedTagStyle);
            genderSelected = true;
            isMale = false;
        }
        String age = AppPrefs.getAge(this);
        // An age that is missing or not a number leaves val at 0, so no year is preselected.
        int val = 0;
        try {
            val = Integer.parseInt(age);
        } catch (NumberFormatException e) {

        }
        if (val != 0) {
            // Positions are offset by one because the listener treats position 0 as no choice. For
            // example, 1985 gives position 25 and selection 26, which the listener maps back to
            // years.get(25), "1985". selectedYear itself is set only by that listener.
            int position = val - 1960;
            HavanaLog.logErrorMsg("year = " + val + ", position = " + position);
            yearSpinner.setSelection(position + 1);
            yearSelected = true;
        }
        String marital = AppPrefs.getMaritalStatus(this);
        if (marital.contentEquals("single")) {
            applyTagStyle(singleView, selectedTagStyle);
            maritalSelected = true;
            isSingle = true;
        } else if (marital.contentEquals("married")) {
            applyTagStyle(marriedView, selectedTagStyle);
            maritalSelected = true;
            isSingle = false;
        }
        String region = AppPrefs.getRegion(this);
        HavanaLog.logErrorMsg("region = " + region);
        // A linear search for the saved region code. If none matches, i ends equal to
        // regions.size() and no region is preselected. With codes [A, B, C] and a saved B, i is 1
        // and the selection is 2.
        int i = 0;
        for (String r : regions) {
            if (r.contentEquals(region)) {
                break;
            }
            i++;
        }
        if (i != regions.size()) {
            regionSpinner.setSelection(i + 1);
            regionSelected = true;
        }
    }

    private boolean needsRefresh() {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before it is
        // compared with the long difference.
        long lastModifiedInMillis = AppPrefs.getLatestUpdateTimeRegionInterest(this);
        return System.currentTimeMillis() - lastModifiedInMillis > 24 * 60 * 60 * 1000;
    }

    private void setupRegionSpinner() {
        regionSpinner = (Spinner)findViewById(R.id.account_region);
        // The item adapter shows the display names, and SpinnerHeaderAdapter wraps it with the
        // nothing-selected row layout. The listener below treats position 0 as nothing selected
        // and position p as item p - 1.
        ArrayAdapter adapter = new SpinnerItemAdapter(SettingsAccountActivity.this,
                android.R.layout.simple_spinner_item, localRegions);
        adapter.setDropDownViewResource(R.layout.inquiry_type_spinner_dropdown_item);
        SpinnerHeaderAdapter sha =
                new SpinnerHeaderAdapter(adapter,
                        R.layout.settings_account_spinner_row_nothing_selected, SettingsAccountActivity.this);
        regionSpinner.setAdapter(sha);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HavanaLog.logErrorMsg("onItemSelected position = " + position);
                // Position 0 changes neither selectedRegion nor regionSelected.
                if (position > 0) {
                    selectedRegion = regions.get(position - 1);
                    regionSelected = true;
                }
                updateCompleteButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                HavanaLog.logErrorMsg("onNothingSelected ");
            }
        });
    }

    private void setupYearSpinner() {
        yearSpinner = (Spinner)findViewById(R.id.account_year_of_birth);
        years = new ArrayList<String>();
        // The inclusive bounds give 56 years. loadSavedSettings relies on 1960 being the first
        // entry when it converts a year to a position.
        for (int year = 1960; year <= 2015; year++) {
            years.add(year + "");
        }
        ArrayAdapter adapter = new SpinnerItemAdapter(SettingsAccountActivity.this,
                android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(R.layout.inquiry_type_spinner_dropdown_item);
        SpinnerHeaderAdapter sha =
                new SpinnerHeaderAdapter(adapter,
                        R.layout.settings_account_spinner_row_nothing_selected, SettingsAccountActivity.this);
        yearSpinner.setAdapter(sha);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HavanaLog.logErrorMsg("onItemSelected position = " + position);
                if (position > 0) {
                    selectedYear = years.get(position - 1);
                    yearSelected = true;
                }
                updateCompleteButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                HavanaLog.logErrorMsg("onNothingSelected ");
            }
        });
    }

    /**
     * The selected style has white text (tagTextColor, as applyTagStyle uses it) and the unselected style has
     * grey text. setupTagView and restoreInterests repeat these colour values, so keep all three
     * in sync.
     */
    private void createTagStyles() {
        // The empty text is not shown; these Tag objects only carry colours, size and radius for
        // applyTagStyle.
        selectedTagStyle = new Tag("");
        selectedTagStyle.tagTextColor = Color.parseColor("#ffffff");
        selectedTagStyle.tagTextSize = 15;
        selectedTagStyle.layoutColor = Color.parseColor("#fdc010");
        selectedTagStyle.layoutColorPress = Color.parseColor("#fdc010");
        selectedTagStyle.radius = 100;
        selectedTagStyle.isSelected = true;

        unselectedTagStyle = new Tag("");
        unselectedTagStyle.tagTextColor = Color.parseColor("#bcbcbc");
        unselectedTagStyle.tagTextSize = 15;
        unselectedTagStyle.layoutColor = Color.parseColor("#ffffff");
        unselectedTagStyle.layoutColorPress = Color.parseColor("#ffffff");
        unselectedTagStyle.radius = 100;
        unselectedTagStyle.isSelected = false;
    }

    /**
     * Both views start unselected; loadSavedSettings may restyle one of them later.
     */
    private void setupGenderViews() {
        maleView = (TextView)findViewById(R.id.account_gender_male);
        femaleView = (TextView)findViewById(R.id.account_gender_female);

        applyTagStyle(maleView, unselectedTagStyle);
        applyTagStyle(femaleView, unselectedTagStyle);

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restyling happens only when the choice changes or nothing was chosen yet. A
                // second tap on male leaves the views as they are but still refreshes the button.
                if (genderSelected == false || isMale == false) {
                    isMale = true;
                    applyTagStyle(maleView, selectedTagStyle);
                    applyTagStyle(femaleView, unselectedTagStyle);
                }
                genderSelected = true;
                updateCompleteButton();
            }
        });

        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genderSelected == false || isMale == true) {
                    isMale = false;
                    applyTagStyle(femaleView, selectedTagStyle);
                    applyTagStyle(maleView, unselectedTagStyle);
                }
                genderSelected = true;
                updateCompleteButton();
            }
        });
    }

    private void setupMaritalViews() {
        singleView = (TextView)findViewById(R.id.account_martial_status_single);
        marriedView = (TextView)findViewById(R.id.account_martial_status_married);

        applyTagStyle(singleView, unselectedTagStyle);
        applyTagStyle(marriedView, unselectedTagStyle);

        singleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same toggle rule as the gender views: single and married exclude
                // each other, and a repeated tap keeps the current choice.
                if (maritalSelected == false || isSingle == false) {
                    isSingle = true;
                    applyTagStyle(singleView, selectedTagStyle);
                    applyTagStyle(marriedView, unselectedTagStyle);
                }
                maritalSelected = true;
                updateCompleteButton();
            }
        });

        marriedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maritalSelected == false || isSingle == true) {
                    isSingle = false;
                    applyTagStyle(marriedView, selectedTagStyle);
                    applyTagStyle(singleView, unselectedTagStyle);
                }
                maritalSelected = true;
                updateCompleteButton();
            }
        });
    }

    private void setupTagView() {
        tagView = (TagView)findViewById(R.id.tagview);
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // A click flips the tag between the two colour sets and keeps
                // selectedInterestCount in step. For example, with three selected tags, tapping
                // one of them leaves a count of two.
                if (tagView.isSelected(tag)) {
                    tag.tagTextColor = Color.parseColor("#bcbcbc");
                    tag.layoutColor = Color.parseColor("#ffffff");
                    tag.layoutColorPress = Color.parseColor("#ffffff");
                    tagView.setSelected(tag, false);
                    selectedInterestCount--;
                } else {
                    tag.tagTextColor = Color.parseColor("#ffffff");
                    tag.layoutColor = Color.parseColor("#fdc010");
                    tag.layoutColorPress = Color.parseColor("#fdc010");
                    tagView.setSelected(tag, true);
                    selectedInterestCount++;
                }
                updateCompleteButton();
            }
        });
    }

    /**
     * Tags are added in the same order as interests, so a tag's index in tagView matches its
     * code's index. tag.id is numbered from 1.
     */
    private void restoreInterests() {
        int tagId = 1;
        int i = 0;
        String myInterests = AppPrefs.getInterest(this);
        HavanaLog.logDebugMsg("myInterests = " + myInterests);
        // Saved interests are one comma-separated string of codes, the same format
        // collectSelectedInterests builds. An interest is selected when any piece equals its code
        // exactly, so "a,b" selects codes a and b.
        String[] splitted = myInterests.split(",");
        for (String interest : interests) {
            boolean interestSelected = false;
            for (String selected : splitted) {
                if (selected.contentEquals(interest)) {
                    interestSelected = true;
                }
            }
            // Display names come from localInterests at the same index, so the two lists must have
            // the same length and order.
            Tag tag = new Tag(localInterests.get(i));
            if (interestSelected) {
                tag.tagTextColor = Color.parseColor("#ffffff");
                tag.layoutColor = Color.parseColor("#fdc010");
                tag.layoutColorPress = Color.parseColor("#fdc010");
                // The count grows for every preselected tag, so the button check counts restored
                // interests without any click.
                selectedInterestCount++;
            } else {
                tag.tagTextColor = Color.parseColor("#bcbcbc");
                tag.layoutColor = Color.parseColor("#ffffff");
                tag.layoutColorPress = Color.parseColor("#ffffff");
            }
            tag.tagTextSize = 15;
            tag.radius = 100;
            tag.isDeletable = false;
            tag.id = tagId;
            tag.isSelected = interestSelected;
            tagView.addTag(tag);
            i++;
            tagId++;
        }
        tagView.invalidate();
    }

    private String collectSelectedInterests() {
        StringBuilder sb = new StringBuilder();
        // Walks the tags in tagView order and uses the loop index into interests, so it depends on
        // restoreInterests having added the tags in interests order. With tags 0 and 2 selected,
        // the result is "code0,code2", with no trailing comma.
        List<Tag> tags = tagView.getTags();
        int i = 0;
        for (Tag tag : tags) {
            if (tagView.isSelected(tag)) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(interests.get(i));
                HavanaLog.logErrorTagged("test", "enabled = " + tag.text);
            }
            i++;
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(RequestBase request, String response) {
        // Hides the loading indicator shown for the info request before branching on the request
        // type.
        this.hideLoading();
        if (request instanceof RequestSetMyInfo) {
            PointResponse pres = parseResponse(response, PointResponse.class);
            String pointStr = pres.getPoint();

            // Local preferences are written only here, after the server has answered, from the
            // same fields that were sent. The interest string is rebuilt from the current tags.
            String interestsStr = collectSelectedInterests();
            //save
            AppPrefs.setGender(this, isMale ? "male" : "female");
            AppPrefs.setAge(this, selectedYear);
            AppPrefs.setMaritalStatus(this, isSingle ? "single" : "married");
            AppPrefs.setRegion(this, selectedRegion);
            AppPrefs.setInterest(this, interestsStr);

            int point = 0;
            // A point value that is not a number, or is null, is treated as 0, so the no-reward
            // toast shows. A value of "50" shows the reward toast with "50" inserted.
            try {
                point = Integer.parseInt(pointStr);
            } catch (NumberFormatException e) {
                HavanaLog.logDebugMsg("Integer.parseInt(pointStr) error");
            }
            if (point > 0) {
                Toast.makeText(this, String.format(getString(R.string.myinfo_register_event_reward_toast), pointStr), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.myinfo_register_event_no_reward_toast), Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (request instanceof UserTargetInfoRequest) {
            SettingsInfoResponse res = parseResponse(response, SettingsInfoResponse.class);
            // Codes and display names are added in response order, which keeps the two lists
            // index-aligned. The spinner is built right after regions exist and before
            // loadSavedSettings searches them.
            regions = new ArrayList<String>();
            localRegions = new ArrayList<String>();
            for (RegionItem item : res.getRegions()) {
                HavanaLog.logErrorMsg(item.toString());
                regions.add(item.getCode());
                localRegions.add(item.getLocalName());
            }
            setupRegionSpinner();
            AppPrefs.saveStringList(this, "REGION_SET", regions);
            AppPrefs.saveStringList(this, "LOCAL_REGION_SET", localRegions);

            interests = new ArrayList<String>();
            localInterests = new ArrayList<String>();
            for (InterestItem item : res.getInterests()) {
                HavanaLog.logErrorMsg(item.toString());
                interests.add(item.getCode());
                localInterests.add(item.getLocalName());
            }
            // loadSavedSettings needs regions and both spinners ready, and restoreInterests needs
            // both interest lists, so these calls run only after both loops.
            loadSavedSettings();
            restoreInterests();
            AppPrefs.saveStringList(this, "INTEREST_SET", interests);
            AppPrefs.saveStringList(this, "LOCAL_INTEREST_SET", localInterests);
            // The timestamp is saved last, so needsRefresh skips the server for the next day only
            // after both lists have been stored.
            AppPrefs.setLatestUpdateTimeRegionInterest(this, System.currentTimeMillis());
        }
    }

    /**
     * Both views use the same fixed text colour. The drop-down always inflates the dropdown item
     * layout, while the closed view uses the layout given to the constructor. Recycled views are
     * reused and only their text is replaced.
     */
    private class SpinnerItemAdapter extends ArrayAdapter<String> {

        private int layoutRes;

        public SpinnerItemAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        @Override
        public View getDropDownView(int position, View vw, ViewGroup parent) {
            if (vw == null) {
                LayoutInflater inf = (LayoutInflater)SettingsAccountActivity.this.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                vw = inf.inflate(R.layout.inquiry_type_spinner_dropdown_item, parent, false);
            }

            String item = getItem(position);
            TextView labelTv = (TextView) vw.findViewById(R.id.inquiry_type_item);
            labelTv.setTextColor(0xff929497);
            labelTv.setText(item);

            return vw;
        }

        @Override
        public View getView(int position, View vw, ViewGroup parent) {
            if (vw == null) {
                LayoutInflater inf = (LayoutInflater)SettingsAccountActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, unlike the drop-down rows.
                vw = inf.inflate(layoutRes, null);
            }

            String item = getItem(position);

            TextView labelTv = (TextView) vw.findViewById(android.R.id.text1);
            labelTv.setTextColor(0xff929497);
            labelTv.setText(item);

            return vw;
        }
    }

    /**
     * Shows the button once every part is chosen; deselecting every interest hides it again.
     */
    protected void updateCompleteButton() {
        if (genderSelected && yearSelected && maritalSelected && regionSelected && selectedInterestCount > 0) {
            completeButton.setVisibility(View.VISIBLE);
        } else {
            completeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_account);

        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.myinfo_text));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
        //mail
        TextView mailView = (TextView)findViewById(R.id.account_email);
        mailView.setText(AppPrefs.getEmail(this));

        // createTagStyles must run first, because the gender and marital setup applies the styles
        // it creates.
        createTagStyles();
        setupGenderViews();
        setupYearSpinner();
        setupMaritalViews();
        setupTagView();

        // The button is looked up before any data is loaded below, because the click and selection
        // listeners call updateCompleteButton, which uses it.
        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current choices with the stored email and password. The answer arrives
                // in onSuccess, which saves the choices and finishes the activity.
                String interestsStr = collectSelectedInterests();

                RequestSetMyInfo r = new RequestSetMyInfo();
                r.setTimestamp(HavanaUtils.getUtcTimestamp(SettingsAccountActivity.this));
                // The hash is built from the same timestamp that is sent in the request.
                r.setHash(HavanaUtils.buildSecureToken(r.getTimestamp()));
                r.setUserId(AppPrefs.getEmail(SettingsAccountActivity.this));
                r.setPassword(AppPrefs.getPassword(SettingsAccountActivity.this));
                r.setSex(isMale ? "male" : "female");
                r.setAge(selectedYear);
                r.setMaritalStatus(isSingle ? "single" : "married");
                r.setRegion(selectedRegion);
                r.setInterest(interestsStr);

                apiRequester.setUrlAndPost(r.getUrl(), true);
                apiRequester.send(r);

            }
        });

        // Both paths end with the region spinner, saved choices and interest tags set up. The
        // server path does this later, in onSuccess, while the loading indicator is shown.
        if (needsRefresh()) {
            UserTargetInfoRequest r = new UserTargetInfoRequest();
            r.setTimestamp(HavanaUtils.getUtcTimestamp(this));
            r.setHash(HavanaUtils.buildSecureToken(r.getTimestamp()));
            apiRequester.setUrlAndPost(r.getUrl(), true);
            apiRequester.send(r);
            showLoading("loading");
        } else {
            // The cached lists are read back under the same keys that onSuccess saves them with.
            regions = AppPrefs.loadStringList(this, "REGION_SET");
            localRegions = AppPrefs.loadStringList(this, "LOCAL_REGION_SET");
            setupRegionSpinner();
            interests = AppPrefs.loadStringList(this, "INTEREST_SET");
            localInterests = AppPrefs.loadStringList(this, "LOCAL_INTEREST_SET");
            loadSavedSettings();
            restoreInterests();
        }
    }
}

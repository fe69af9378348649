/*
 * Shows the tutorial as swipeable pages, one TutorialFragment per position, with the page count
 * taken from TutorialFragment. Opening the screen marks the tutorial as viewed in both AppPrefs
 * and UserPrefs. The close button becomes visible on the last page. finish is overridden so that,
 * when launched with CALL_BY_MAIN_ACTIVITY, leaving the tutorial starts HomeActivity and passes
 * along the SIGNUP_POINT and MGM_POINT extras it received.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

public class SettingsTutorialActivity extends android.support.v7.app.AppCompatActivity {
	private String signupPoint;
	private String mgmPoint;
	private boolean callByMainActivity;
	private View closeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_tutorial);
		// Marked before any page is shown, so even an immediately closed tutorial counts as
		// viewed.
		AppPrefs.setTutorialViewed(SettingsTutorialActivity.this, true);
		UserPrefs.getInstance().setShowTutorial(this, false);
		Intent intent = getIntent();
		if (intent!=null) {
			signupPoint = intent.getStringExtra("SIGNUP_POINT");
			mgmPoint = intent.getStringExtra("MGM_POINT");
			callByMainActivity = intent.getBooleanExtra("CALL_BY_MAIN_ACTIVITY", false);
		}
		
        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_unselected_background);
        pager.setAdapter(adapter);
        closeButton = findViewById(R.id.tutorial_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// the close button appears on the last page
				if (position == TutorialFragment.getPageCount()-1) {
					closeButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	return TutorialFragment.newInstance(position);
        }

        @Override
        public int getCount() {
        	
            return TutorialFragment.getPageCount();
        }

    }
	@Override
    public void finish() {
        // Every call to finish, including the close button's, goes through here. HomeActivity is
        // started before super.finish, and the point extras are null when the launch intent had
        // none.
        if (callByMainActivity) {
        	Intent homeIntent = new Intent(SettingsTutorialActivity.this, HomeActivity.class);
        	homeIntent.putExtra("SIGNUP_POINT", signupPoint);
        	homeIntent.putExtra("MGM_POINT", mgmPoint);

            startActivity(homeIntent);

        } 
        super.finish();
    }

}

/*
 * Shows the partnership contact email and website, both read from string resources and drawn
 * underlined via Html.fromHtml, and makes each one tappable. The email opens a mail composer
 * through an ACTION_SENDTO mailto: intent, and the website is handed to HavanaUtils.openUrl.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;

public class SettingsCaulyInfoAndAllianceActivity extends BaseActivity
{

	/**
	 * Kept as fields so the click listeners below read the same strings that were shown.
	 */
	String salesEmail;
	String websiteUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_caulyinfo);
		
		((TopView)findViewById(R.id.topview)).setTitle(
				getString(R.string.partnership_inquiry_text));
		((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
		
		TextView tvSales = (TextView)findViewById(R.id.cauly_sale);
		TextView tvWeb = (TextView)findViewById(R.id.cauly_web);
		
		salesEmail = getString(R.string.partnership_sales);
		tvSales.setText(Html.fromHtml("<u>" + salesEmail + "</u>"));
		
		websiteUrl = getString(R.string.partnership_website);
		tvWeb.setText(Html.fromHtml("<u>" + websiteUrl + "</u>"));
		
		tvSales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// 이메일창 연결 
				Uri uri = Uri.parse("mailto:" + salesEmail);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			
			}
		});
		
		tvWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 해당 url 연결
				HavanaUtils.openUrl(SettingsCaulyInfoAndAllianceActivity.this, websiteUrl);
			}
		});
	}

}

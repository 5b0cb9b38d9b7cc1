/*
 * Reads the current mall's row from its database once in onCreate and keeps it in mMall, which
 * both the website click and the share button read. The website opens inside WebActivity, titled
 * with the mall name. Its address gets an http scheme when it has none.
 */
package com.zensato.themall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensato.themall.helpers.Mall;
import com.zensato.themall.helpers.Utils;
import com.cyveto.ae.LuluLife.R;

/**
 * The current mall's information and website. The title bar's right button shares the mall.
 */
public class InfoActivity extends ShareActivity {

	Mall mMall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		TheMallApplication app = TheMallApplication.getInstance();
		mMall = Mall.getMallFromDb(app.getCurrentMallDatabase(), app.currentMallDbid);
		setTitlebar(mMall.name, "", "", -1, R.drawable.ic_like);

		((TextView) findViewById(R.id.infoDescription)).setText(mMall.description);
		findViewById(R.id.infoWebsite).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this, WebActivity.class);
				intent.putExtra("title", mMall.name);
				intent.putExtra("loaduri", Utils.getHttpUrl(mMall.website));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRightButtonClicked(View v) {
		// The shared text is the mall name and its full web address. The second argument is
		// "mall-" plus the dbid, e.g. "mall-7" for dbid 7.
		shareText(mMall.name + " " + Utils.getHttpUrl(mMall.website), "mall-" + mMall.dbid);
	}
}

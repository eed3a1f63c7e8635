/*
 * Shows a test layout with one button and a "0.0" toast on start. Tapping the button sets result
 * code 1 with an intent whose int extra "result" is 100, then finishes, which returns control to
 * the caller.
 */
package cn.synevik.nce2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.synevik.nce2.R;

public class TestActivity extends Activity implements View.OnClickListener {
	private Button btn_test;

	private int RESULT_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlayout);
		btn_test = (Button) findViewById(R.id.test_btn_id);
		btn_test.setOnClickListener(this);
		Toast.makeText(this, "0.0", Toast.LENGTH_LONG).show();
	}

	private String result;

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		// The intent is only passed back through setResult and is never started here.
		intent.setClass(this, ClassListActivity.class);
		intent.putExtra("result", 100);
		setResult(RESULT_OK, intent);
		finish();
	}

}

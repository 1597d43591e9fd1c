/*
 * Previews one image file full-screen. The file path arrives in the "path" extra and is decoded
 * into a ZoomImageView. The back text view is the only view given this click listener, so onClick
 * just finishes the activity.
 */
package nortavio.ExeApp.survey1;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nortavio.ExeApp.view.ZoomImageView;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zoom_image);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        ZoomImageView zoomImageView= (ZoomImageView) findViewById(R.id.zoomImageView);
        String path=getIntent().getStringExtra("path");
        // If the path is missing or the file cannot be decoded, decodeFile returns null and an
        // empty view is shown.
        zoomImageView.setImageBitmap(BitmapFactory.decodeFile(path));
        TextView backTextView= (TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(this);
        backTextView.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.titleTextView)).setText(R.string.preview);
    }

    @Override
    public void initValue() {}

    @Override
    public void onClick(View view) {
       finish();
    }
}

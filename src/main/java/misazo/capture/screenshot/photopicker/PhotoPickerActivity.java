/*
 * Reads the file paths of every external image once, in onCreate, into paths, newest added first.
 * The same list backs the grid adapter, whose cells load each path through Glide. A tapped cell's
 * position indexes straight back into paths to build the result.
 */
package misazo.capture.screenshot.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import misazo.capture.screenshot.R;

/**
 * A grid of the images that MediaStore lists, newest first. A tap returns that image's file path
 * as "picker_result".
 */
public class PhotoPickerActivity extends Activity implements AdapterView.OnItemClickListener {
    public List<String> paths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Only the DATA column is requested, so column 0 of each row is the image's file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor is treated the same as no images: the list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The empty label is only ever made visible here; its hidden starting state comes from the
        // layout.
        if (paths.isEmpty()) {
            findViewById(R.id.picker_empty).setVisibility(View.VISIBLE);
        }
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.grid_item, paths) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled cells are reused as they are; the Glide load that follows replaces
                // whatever image they showed before.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
                }
                Glide.with(PhotoPickerActivity.this).load(getItem(position)).into((ImageView) view.findViewById(R.id.item_image));
                return view;
            }
        });
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches the list index because the adapter was built on paths itself.
        setResult(RESULT_OK, new Intent().putExtra("picker_result", paths.get(position)));
        finish();
    }
}

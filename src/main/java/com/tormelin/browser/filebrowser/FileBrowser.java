package com.tormelin.browser.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.frame.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local library: the files in a folder of the device's storage (extra "path", else the
 * storage's root), folders first, by name.
 */
public class FileBrowser extends BaseActivity {
    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_file_browser);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        File folder = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        ((TextView) findViewById(R.id.screen_title)).setText(folder.getAbsolutePath());
        File[] files = folder.listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A folder opens in the browser; a book file opens in the reader as a local book.
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files[position];
            startActivity(file.isDirectory() ? new Intent(this, FileBrowser.class).putExtra(EXTRA_PATH, file.getPath())
                    : new ReadingIntents.ReadingIntentBuilder(this).setAbsolutePath(file.getPath()).buildDefaultIntent());
        });
    }
}

/*
 * Shows the videos whose paths are stored under the key Videos in the builder preferences, in two
 * views: a grid of thumbnails and a list of file names. returnFunction reads the stored set and
 * sorts it into the lists array, which both adapters and both click handlers index by position. It
 * then rebuilds the adapters and listeners, and it runs from onCreate and again from onRestart,
 * onResume and onNewIntent, so the screen follows the stored set whenever the activity returns.
 * Tapping an entry whose file still exists offers Play or Share through other apps, and the start
 * button and menu item open FirstActivity.
 */
package com.lordelio.apps.myvids;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    TextView start;
    ListView myVideos;
    GridView videoGrid;
    MyGridVideosAdapter gridAdapter;
    MyVideosAdapter adapter;
    /**
     * Sorted video paths; a position in either view is an index into this array.
     */
    String[] lists;
    Set<String> set =new HashSet<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("mV");
        start=findViewById(R.id.start);
        myVideos=findViewById(R.id.myVideos);
        videoGrid=findViewById(R.id.videoGrid);
        myVideos.setDividerHeight(1);
        // onResume follows onCreate, so on launch this setup runs twice; each run replaces the
        // adapters and listeners rather than adding to them.
        returnFunction();
    }
    /**
     * this funtion acts as a manual call to onCreate since this forms a sort of resumable activity
     **/
    public void returnFunction(){

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,FirstActivity.class);
                startActivity(intent);
            }
        });
        // Preferences are read afresh on each call, so changes to the stored set show up on the
        // next call.
        SharedPreferences sharedpreferences = getSharedPreferences("builder", Context.MODE_PRIVATE);

        // A missing key gives an empty set, so both views show nothing.
        Set<String> set= sharedpreferences.getStringSet("Videos",new HashSet<String>());
        ArrayList<String> sr = new ArrayList<String>(set);
        // A HashSet has no set order, so paths are sorted with the locale's Collator to keep
        // positions stable between calls; e.g. /a/Beach.mp4 sorts before /a/city.mp4 regardless of
        // case.
        Collections.sort(sr, Collator.getInstance());
        lists = new String[sr.size()];

        // lists must be replaced before the adapters are built, since their counts read its
        // length.
        lists = sr.toArray(lists);
        gridAdapter=new MyGridVideosAdapter();
        videoGrid.setAdapter(gridAdapter);
        adapter=new MyVideosAdapter();
        myVideos.setAdapter(adapter);

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                File fle=new File(lists[position]);
                // The stored path can outlive the file, so existence is checked before offering
                // any action.
                if (fle.exists()){
                    final String[] menu = {"Play", "Share"};
                    AlertDialog.Builder groupBuilder = new AlertDialog.Builder(MainActivity.this);
                    groupBuilder.setIcon(R.mipmap.ic_launcher);
                    groupBuilder.setTitle("Choose");

                    groupBuilder.setItems(menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Items are matched by label: menu[0] is Play and menu[1] is Share.
                            final String selectedText = menu[item];

                            // Action to play the video on selected item
                            if(selectedText.equalsIgnoreCase(menu[0])){
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // Play, like Share below, wraps the stored path with Uri.fromFile
                                // into a file URI.
                                Uri uri = Uri.fromFile(new File(lists[position]));
                                i.setDataAndType(uri, "video/mp4");
                                try{
                                    // With no app for the intent, startActivity throws
                                    // ActivityNotFoundException, which is turned into a toast.
                                    startActivity(i);}
                                catch(ActivityNotFoundException e){
                                    Toast.makeText(getApplicationContext(), "No default video player found", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Action to share the video on selected item
                            else if(selectedText.equalsIgnoreCase(menu[1])){
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                // The share target is cleared from this task when the task is
                                // reset, so relaunching returns here rather than to the share
                                // screen.
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendIntent.setType("video/*");
                                Uri uri= Uri.fromFile(new File(lists[position]));
                                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                try{ startActivity(sendIntent);
                                }catch(ActivityNotFoundException e){
                                    Toast.makeText(getApplicationContext(), "Couldn't find source to share video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    AlertDialog alertDialogObject = groupBuilder.create();
                    alertDialogObject.show();}
                // if the selected item doesn't exist anymore, notify the user
                else {
                    Toast.makeText(getApplicationContext(),"Selected file has been deleted by user",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same behaviour as the grid's handler; both index the same lists array, so entry i in
        // either view is the same video.
        myVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                File fle=new File(lists[position]);
                if (fle.exists()){
                    final String[] menu = {"Play", "Share"};
                    AlertDialog.Builder groupBuilder = new AlertDialog.Builder(MainActivity.this);
                    groupBuilder.setIcon(R.mipmap.ic_launcher);
                    groupBuilder.setTitle("Choose");

                    groupBuilder.setItems(menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            final String selectedText = menu[item];

                            // Action to play the video on selected item
                            if(selectedText.equalsIgnoreCase(menu[0])){
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.fromFile(new File(lists[position]));
                                i.setDataAndType(uri, "video/mp4");
                                try{
                                    startActivity(i);}
                                catch(ActivityNotFoundException e){
                                    Toast.makeText(getApplicationContext(), "No default video player found", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Action to share the video on selected item
                            else if(selectedText.equalsIgnoreCase(menu[1])){
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                sendIntent.setType("video/*");
                                Uri uri= Uri.fromFile(new File(lists[position]));
                                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                try{ startActivity(sendIntent);
                                }catch(ActivityNotFoundException e){
                                    Toast.makeText(getApplicationContext(), "Couldn't find source to share video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    AlertDialog alertDialogObject = groupBuilder.create();
                    alertDialogObject.show();}
                // if the selected item doesn't exist anymore, notify the user
                else {
                    Toast.makeText(getApplicationContext(),"Selected file has been deleted by user",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId()==R.id.startNew) {
            Intent intent=new Intent(this,FirstActivity.class);
            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * onResume follows onRestart, so coming back runs returnFunction twice; each run replaces the
     * previous adapters and listeners.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        returnFunction();
    }
    @Override
    public void onResume(){
        super.onResume();
        returnFunction();
    }
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Rebuilds when the activity is brought back with a new intent.
        returnFunction();
    }
    /**
     * Thumbnail grid over lists.
     */
    public class MyGridVideosAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyGridVideosAdapter() {
            mInflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return lists.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewGridHolder holder;

            if (convertView == null) {

                holder = new ViewGridHolder();
                convertView = mInflater.inflate(
                        R.layout.galleryitem, null);
                holder.imageview = convertView.findViewById(R.id.thumbImage);
                // Square cells a third of the screen width, as in FirstActivity's grid.
                holder.imageview.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels/3;
                holder.imageview.getLayoutParams().height =Resources.getSystem().getDisplayMetrics().widthPixels/3;
                holder.imageview.setBackgroundColor(getResources().getColor(R.color.white));
                convertView.setTag(holder);
            } else {
                holder = (ViewGridHolder) convertView.getTag();
            }
            holder.imageview.setTag(lists[position]);
            File fle=new File(lists[position]);
            if (fle.exists()){
                // A recycled cell may have been hidden for a gone file, so it is shown again.
                holder.imageview.setVisibility(View.VISIBLE);
                // The thumbnail is made from the video file at micro size on every bind; nothing
                // caches it, so scrolling back regenerates it.
                holder.imageview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(lists[position], MediaStore.Video.Thumbnails.MICRO_KIND));}else{
                // A missing file hides the image but keeps its position, so indexes into lists
                // still line up with the grid.
                holder.imageview.setVisibility(View.GONE);}

            return convertView;
        }
    }

    class ViewGridHolder {
        ImageView imageview;
    }
    /**
     * List of video names over the same lists array.
     */
    public class MyVideosAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyVideosAdapter() {
            mInflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return lists.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.myvideositem, null);

                holder.tv = convertView.findViewById(R.id.fPath);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setTag(lists[position]);
            File fle=new File(lists[position]);
            if (fle.exists()){
                holder.tv.setVisibility(View.VISIBLE);
                // Shows the file name without its folder and from its first dot on, e.g.
                // /sdcard/Movies/trip.final.mp4 gives trip; a name starting with a dot gives empty
                // text.
                holder.tv.setText(lists[position].split("/")[lists[position].split("/").length-1].split("\\.")[0]);}else{
                // Missing files are hidden as in the grid, and the row stays so positions match
                // lists.
                holder.tv.setVisibility(View.GONE);}

            return convertView;
        }
    }

    /**
     * Holder for list rows, separate from ViewGridHolder used by the grid.
     */
    class ViewHolder {
        TextView tv;
    }
}

/*
 * Lets the user choose between 3 and 15 images for a video. The images come from a grid of every
 * image MediaStore lists, newest first, plus any added through the system picker. onCreate fills
 * two index-aligned lists, grid paths and media IDs, and the grid adapter draws from them. Taps in
 * the grid and picker results update three selection lists that move together: the selected paths
 * held twice over, and their media IDs. A progress bar and counter show the selection count,
 * coloured by getColorForProgress, and once at least 3 are chosen the button or menu item hands
 * the three selection lists to SecondActivity.
 */
package com.lordelio.apps.myvids;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity acts as a selection screen for the AVs to be made.
 *
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Request code for the picker; onActivityResult only handles results that come back with it.
     */
    private static final int SELECT_PHOTO = 100;
    TextView createVideo,pickImage,selectedImage;
    GridView imageGrid;
    ProgressBar progressBar;
    private ImageAdapter imageAdapter;
    /**
     * Media IDs of the grid's images, index-aligned with arrPaths.
     */
    private ArrayList<Integer> thumbnails=new ArrayList<Integer>();
    /**
     * Media IDs of selected images in selection order, passed on as the selectedThumbnails extra.
     */
    private ArrayList<Integer> selectedThumbnails =new ArrayList<Integer>();
    /**
     * Number of rows MediaStore returned in onCreate; it is not updated when picked images are
     * appended.
     */
    int count=0;
    /**
     * Paths of selected images in selection order. Its size drives the 15 cap, the 3 minimum, the
     * counter and the progress bar.
     */
    ArrayList<String> selectedImages=new ArrayList<String>();
    /**
     * Every path shown in the grid, one per cell; the adapter's count is its size.
     */
    ArrayList<String> arrPaths=new ArrayList<String>();
    /**
     * Selected paths again, added and removed together with selectedImages, so both hold the same
     * paths in the same order.
     */
    ArrayList<String> arrPath=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        setTitle("mV");

        createVideo = findViewById(R.id.createVideo);
        pickImage = findViewById(R.id.pickImage);
        selectedImage = findViewById(R.id.selectedImage);
        imageGrid = findViewById(R.id.imageGrid);
        progressBar = findViewById(R.id.progressBar);
        // Progress is selections plus one out of 16: none selected shows 1/16, and the 15 allowed
        // fill the bar.
        progressBar.setMax(16);
        progressBar.setProgress(selectedImages.size() + 1);
        Drawable draw=progressBar.getProgressDrawable();
        // Multiplying by black clears the drawable's own RGB, so only the added colour remains;
        // with nothing selected that is red.
        draw.setColorFilter(new LightingColorFilter(Color.BLACK,getColorForProgress(selectedImages.size())));

        pickImage.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The picker is only opened below the 15 cap; picker
                                             // results themselves are not checked against it.
                                             if(selectedImages.size()<15){
                                             Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                             photoPickerIntent.setType("image/*");
                                             startActivityForResult(photoPickerIntent, SELECT_PHOTO);}
                                            else{
                                                 Toast.makeText(getApplicationContext(),"Maximum of 15 images is possible",Toast.LENGTH_LONG).show();
                                             }
                                         }
                                     }
        );

        createVideo.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // At least 3 selections are needed before
                                               // SecondActivity starts; the same check guards the
                                               // menu item.
                                               if(selectedImages.size()>=3)
                                               {
                                                   Intent intent= new Intent(FirstActivity.this,SecondActivity.class);
                                                   intent.putStringArrayListExtra("selectedImages", selectedImages);
                                                   // The "arrPaths" extra carries arrPath, the selected
                                                   // paths in the order of selectedImages, whether tapped
                                                   // in the grid or added through the picker.
                                                   intent.putStringArrayListExtra("arrPaths", arrPath);
                                                   intent.putIntegerArrayListExtra("selectedThumbnails", selectedThumbnails);
                                                   startActivity(intent);
                                               }
                                               else{ Toast.makeText(FirstActivity.this,"Need to select atleast 3 images.",Toast.LENGTH_SHORT).show();}
                                                }
                                       }
        );
        String[] projection={MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};
        // Newest media IDs come first. Each row adds its path and ID in the same iteration, so
        // index i in arrPaths matches index i in thumbnails.
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,null, null, MediaStore.Images.Media._ID +" desc");
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.count = imagecursor.getCount();

        arrPaths=new ArrayList<String>();
        for(int i=0;i<count;i++){
            imagecursor.moveToPosition(i);
            int id=imagecursor.getInt(image_column_index);
            int dataColumnIndex=imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            arrPaths.add(imagecursor.getString(dataColumnIndex));
            thumbnails.add(id);
        }
        imageAdapter=new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        // The cursor can be closed right after the adapter is set because the adapter reads
        // arrPaths, not the cursor.
        imagecursor.close(); 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick returns another result code and changes nothing.
                if(resultCode == RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};

                    Cursor cursor = getContentResolver().query( selectedImage, filePathColumn, null, null, null);
                    // A picked URI that no provider answers gives no cursor, and is ignored.
                    if(cursor == null) break;
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    int columnIndex1 = cursor.getColumnIndex(filePathColumn[1]);
                    String picturePath;
                    // A picked image whose media ID is already listed is ignored entirely. Picking
                    // something already in the grid neither selects it nor duplicates the cell;
                    // such images are selected by tapping. So is a pick with no row or without the
                    // path and ID columns.
                    if(cursor.getCount() > 0 && columnIndex != -1 && columnIndex1 != -1 && !this.thumbnails.contains(cursor.getInt(columnIndex1))){
                        // The pick is appended to thumbnails and arrPaths together, so it becomes
                        // the last grid cell, and to all three selection lists, so it starts out
                        // selected.
                        this.thumbnails.add(cursor.getInt(columnIndex1));
                        picturePath = cursor.getString(columnIndex);
                        selectedImages.add(picturePath);
                        arrPath.add(picturePath);
                        arrPaths.add(picturePath);
                        this.selectedThumbnails.add(cursor.getInt(columnIndex1));
                        // Same progress and colour update as in onCreate.
                        progressBar.setProgress(selectedImages.size() + 1);
                        Drawable draw=progressBar.getProgressDrawable();
                        draw.setColorFilter(new LightingColorFilter(Color.BLACK,getColorForProgress(selectedImages.size())));
                    }

                    cursor.close();
                    // A new adapter is set so the grid redraws with the appended cell and the
                    // updated counter; this also runs when the pick was ignored.
                    imageAdapter=new ImageAdapter();
                    imageGrid.setAdapter(imageAdapter);
                }

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Same check and extras as the createVideo button.
        if (item.getItemId()==R.id.startNew) {
            if (selectedImages.size()>=3)
            {
                Intent intent= new Intent(this,SecondActivity.class);
                intent.putStringArrayListExtra("selectedImages", selectedImages);
                intent.putStringArrayListExtra("arrPaths",arrPath);
                intent.putIntegerArrayListExtra("selectedThumbnails", this.selectedThumbnails);
                startActivity(intent);
            }
            else{ Toast.makeText(FirstActivity.this,"Need to select atleast 3 images.",Toast.LENGTH_SHORT).show();}
        }
        // Returning the superclass result lets other items get default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over arrPaths; each cell's colour and tap behaviour depend on whether its path
     * is in selectedImages.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter() {
            mInflater =(LayoutInflater)FirstActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return arrPaths.size();
        }

        /**
         * Item and ID are just the position; the path travels on the image view's tag instead.
         */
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
                        R.layout.galleryitem, null);
                holder.imageview = convertView.findViewById(R.id.thumbImage);
                // Cells are squares a third of the screen width, e.g. 360 px on a 1080 px wide
                // screen.
                holder.imageview.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
                holder.imageview.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag is set on every bind, so a recycled view's click handler reads the path the
            // view now shows.
            holder.imageview.setTag(arrPaths.get(position));
            // Selection colour is redrawn from selectedImages on each bind, since a recycled view
            // keeps the colour of its old cell.
            if(selectedImages.contains(arrPaths.get(position)))
            {
                holder.imageview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                holder.imageview.setBackgroundColor(Color.WHITE);
            }
            // The counter is refreshed on every bind as well as after each tap.
            selectedImage.setText("Selected "+selectedImages.size()+"/15");
            // A fresh listener is set on every bind so the captured position and holder belong to
            // this cell.
            holder.imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path=v.getTag().toString();
                    // Tapping a selected cell removes it from all three selection lists; tapping
                    // an unselected one adds it while fewer than 15 are selected.
                    if(selectedImages.contains(path)){
                        selectedImages.remove(path);
                        arrPath.remove(arrPaths.get(position));
                        // Looks up the media ID by the path's index in arrPaths. This relies on
                        // arrPaths and thumbnails staying index-aligned, and every add to one of
                        // them is paired with an add to the other.
                        int id = thumbnails.get(arrPaths.indexOf(path));
                        // indexOf yields an int, so this calls remove(int) and deletes by
                        // position. Passing the int id itself would remove at position id instead.
                        selectedThumbnails.remove(selectedThumbnails.indexOf(id));
                        holder.imageview.setBackgroundColor(Color.WHITE);
                        progressBar.setProgress(selectedImages.size() + 1);
                        Drawable draw=progressBar.getProgressDrawable();
                        draw.setColorFilter(new LightingColorFilter(Color.BLACK,getColorForProgress(selectedImages.size())));
                    }

                    else{
                        // At 15 selected, further taps only show the limit message.
                        if(selectedImages.size()<15)
                        {
                        selectedImages.add(path);
                        arrPath.add(arrPaths.get(position));
                        // Adds the media ID found at the path's index in thumbnails, keeping
                        // selectedThumbnails in step with selectedImages.
                        selectedThumbnails.add(thumbnails.get(arrPaths.indexOf(path)));
                        holder.imageview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        progressBar.setProgress(selectedImages.size() + 1);
                        Drawable draw=progressBar.getProgressDrawable();
                        draw.setColorFilter(new LightingColorFilter(Color.BLACK,getColorForProgress(selectedImages.size())));}
                        else{
                            Toast.makeText(getApplicationContext(),"Maximum of 15 images is possible",Toast.LENGTH_LONG).show();

                        }

                    }
                    selectedImage.setText("Selected "+selectedImages.size()+"/15");

                }
            });

            // The file is decoded at a third of the cell's side and center-cropped, e.g. 120 x 120
            // px for a 360 px cell.
            final Uri uri = Uri.fromFile(new File(arrPaths.get(position)));
            Picasso.with(getApplicationContext()).load(uri).
                    resize(holder.imageview.getLayoutParams().width/3, holder.imageview.getLayoutParams().width/3).
                    centerCrop().into(holder.imageview);
            return convertView;
        }
    }
    /**
     * Keeps each cell's image view on its tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView imageview;
    }
    /**
     * Maps a selection count to a colour: 0 to 2 red, below the minimum of 3; 3 to 9 amber; 10 and
     * above green. For example, 5 selected gives amber.
     */
    public int getColorForProgress(int selected){
        int color;
        switch (selected){
            case 0:
            case 1:
            case 2:
                color= Color.RED;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                color=Color.parseColor("#FFB300");
                break;
            default:
                color=Color.parseColor("#00C853");
                break;

        }
        return color;
    }
}

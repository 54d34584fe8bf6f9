/*
 * Lets the user browse folders under /sdcard and pick an audio file as the reminder ring. The
 * chosen file's absolute path, or an empty string for the default ring, goes back to the caller
 * through setResult under the "ringPath" extra. listAllFiles rebuilds the shared fileList for a
 * directory and sets a new IconifiedTextListAdapter over it. The item listener reads rows back
 * from that same list to navigate or finish. Each row's listen button drives one shared
 * MediaPlayer: isplaying and lastPlayPosition track which row is sounding, and each FileBean's
 * isplaying flag picks its button label.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.EActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseRingActivity extends EActivity{
	private List<FileBean> fileList = new ArrayList<FileBean>();
	private Context context;
	private Uri musicUri;
	private ListView lv_filder;
	/**
	 * Starting folder; the "." row also resets navigation to it.
	 */
	private File currentDirectory = new File("/sdcard");
	IconifiedTextListAdapter listAdapter;
	private MediaPlayer player;
	/**
	 * isplaying is true while the shared player is started; lastPlayPosition holds the row index
	 * of the last listen click, so that row's flag can be cleared when another row starts.
	 */
	private boolean isplaying = false;
	private int lastPlayPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_ring_activity);
		Init();
	}
	private void Init(){
		context = this;
		// Resource URI of the bundled ring, played when the default-ring row (position 2) is
		// previewed.
		musicUri = Uri.parse("android.resource://cn.ralvitor.ecalendar.pad/" + R.raw.ring);
		player = new MediaPlayer();
		lv_filder = (ListView)findViewById(R.id.filder_listView1);
		lv_filder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	
					int position, long arg3) {
				// Rows 0 to 2 are the fixed entries that listAllFiles inserts ahead of the sorted
				// listing: "." (back to /sdcard), ".." (parent folder) and the default ring.
				if(position == 0){
					currentDirectory = new File("/sdcard");
					listAllFiles(currentDirectory.getAbsolutePath());
				}else if(position == 1){
					// Climbing stops at a folder whose parent is "/", so from /sdcard the ".." row
					// does nothing.
					if(!currentDirectory.getParent().equals("/")){
						currentDirectory = currentDirectory.getParentFile();
						listAllFiles(currentDirectory.getAbsolutePath());
					}
				}else if(position == 2){
					Intent intent = new Intent();
					// An empty path is the marker the caller reads as the default ring.
					intent.putExtra("ringPath", "");
					ChooseRingActivity.this.setResult(RESULT_OK, intent);
					ChooseRingActivity.this.finish();
				}else{
					final FileBean fb = fileList.get(position);
					if(fb.resouceType == FileBean.RESOUCE_FOLDER){
						currentDirectory = new File(fb.filePath);
						listAllFiles(currentDirectory.getAbsolutePath());
					}else if(fb.resouceType == FileBean.RESOUCE_AUDIO){
												
						File file = new File(fb.filePath);
						// 3145728 is 3 × 1024 × 1024, so only files under 3 MiB are returned; a
						// larger file leaves the activity open and shows a toast.
						if(file.length()<3145728){
						Intent intent = new Intent();
						intent.putExtra("ringPath", file.getAbsolutePath());
						ChooseRingActivity.this.setResult(RESULT_OK, intent);
						ChooseRingActivity.this.finish();
						}else{
							Toast.makeText(ChooseRingActivity.this, "只能选择3M以下音频文件,请重新选择", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			}
		});
		
		listAllFiles(currentDirectory.getAbsolutePath());
	}
	/**
	 * 列出路径下所有文件，并填在listview中
	 * @param dirPath
	 */
	private void listAllFiles(String dirPath){
		ChooseRingActivity.this.setTitle(dirPath);

		// Clearing the shared list also drops every old FileBean and its isplaying flag.
		fileList.clear();
		// The rows are rebuilt, so a preview playing from the old ones stops with them.
		if(isplaying){
			player.stop();
			player.reset();
			isplaying = false;
		}
		File f = new File(dirPath);
		// listFiles returns null for an unreadable path or a non-directory, which leaves only the
		// three fixed rows.
		File[] files = f.listFiles();
		if(files != null){
			for (File currentFile : files) {
				FileBean fb = new FileBean();
				if(currentFile.isDirectory()){
					fb.fileName = currentFile.getName();
					fb.filePath = currentFile.getAbsolutePath();
					fb.resouceType = FileBean.RESOUCE_FOLDER;
					fileList.add(fb);
				}else{
					fb.fileName = currentFile.getName();
					fb.filePath = currentFile.getAbsolutePath();
					long size  = currentFile.length();
					
					String []fileExternsions = getResources().getStringArray(R.array.fileEndingAudio);
					// Non-folder files are kept only when the name ends with one of the configured
					// audio endings; endsWith is case-sensitive.
					if(checkEndsWithInStringArray(fb.fileName, fileExternsions)){
						fb.resouceType = FileBean.RESOUCE_AUDIO;
						// Size label: below 1000 bytes it is shown in B, below 1024000 in K with
						// two decimals, otherwise in M. For 1536 bytes, 1536/1024 = 1 and
						// 512*100/1024 = 50, giving "1.50K"; 1000 bytes gives "0.97K".
						if(size<1000){
							fb.fileSize = size +"B";
						
					}else if(size<1024000){
						
						fb.fileSize = size/1024 +"."+String.format("%02d", (size%1024*100)/1024)+"K";	
					}else{
						// For 2621440 bytes, 2621440/1048576 = 2 and 524288*100/1048576 = 50,
						// giving "2.50M".
						fb.fileSize = size/(1024*1024) +"."+String.format("%02d", (size%(1024*1024)*100)/(1024*1024))+"M";	
					}
						fileList.add(fb);
						
					}
					
				}
			}
		}
		// Sorting runs before the fixed rows are added, so those rows stay on top;
		// FileBean.compareTo puts folders first.
		Collections.sort(fileList);
		
		FileBean fb3 = new FileBean();
		fb3.fileName = "使用默认铃声";
		fb3.filePath = "";
		fb3.resouceType = FileBean.RESOUCE_AUDIO;
		// Each fixed row is inserted at index 0, so adding them in reverse leaves ".", ".." and
		// the default ring at positions 0, 1 and 2, which onItemClick and getView rely on.
		fileList.add(0, fb3);
		
		FileBean fb2 = new FileBean();
		fb2.fileName = "..";
		fb2.resouceType = FileBean.RESOUCE_DROPBACK;
		fileList.add(0,fb2);
		
		FileBean fb1 = new FileBean();
		fb1.fileName = ".";
		fb1.resouceType = FileBean.RESOUCE_FOLDER;
		fileList.add(0,fb1);
		
		listAdapter = new IconifiedTextListAdapter(fileList);
		lv_filder.setAdapter(listAdapter);
		
	}
	/**
	 * Returns true on the first ending that matches; an empty array yields false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,String[] fileEndings)
	   {
	       for(String aEnd : fileEndings) {
	           if(checkItsEnd.endsWith(aEnd))
	               return true;
	       }
	       return false;
	      }
	/**
	 * Adapter over the shared row list; each row shows an icon, a name, a size and a listen button
	 * whose click toggles a preview through the activity's player.
	 */
	public class IconifiedTextListAdapter extends BaseAdapter {

		private List<FileBean> directoryEntries;
		
		private IconifiedTextListAdapter(List<FileBean> fileList){
			this.directoryEntries = fileList;
		}
		
		
		@Override
		public int getCount() {
			return directoryEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return directoryEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row view is inflated only when convertView is null; its child views are cached in
			// a Holder tag for reuse.
			if(convertView == null){
				holder = new Holder();
				
				convertView = getLayoutInflater().inflate(R.layout.choose_ring_item, null);
				holder.im_filder = (ImageView)convertView.findViewById(R.id.icon_imageView1);
				holder.fildername = (TextView)convertView.findViewById(R.id.filename_textview);
				holder.fileSize = (TextView)convertView.findViewById(R.id.textView1);
				holder.btn_listen = (TextView)convertView.findViewById(R.id.button_listen);
				convertView.setTag(holder);				
			}else{
				holder = (Holder)convertView.getTag();
			}
			final FileBean fb = fileList.get(position);
			holder.fildername.setText(fb.fileName);
			holder.fileSize.setText(fb.fileSize);
			
			// Only audio rows get the audio icon and a visible listen button; folders and the ".."
			// row get the folder icon with the button hidden.
			switch (fb.resouceType) {
			case FileBean.RESOUCE_AUDIO:
				holder.im_filder.setImageResource(R.drawable.audio);
				holder.btn_listen.setVisibility(View.VISIBLE);
				break;

			default:
				holder.im_filder.setImageResource(R.drawable.folder);
				holder.btn_listen.setVisibility(View.INVISIBLE);
				break;
			}
			// The "." and ".." rows never show the listen button.
			if(position == 0 || position == 1)
				holder.btn_listen.setVisibility(View.INVISIBLE);
			holder.btn_listen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Row 2 previews the bundled ring; every other row plays its file path.
					if(position == 2){
						try {
							player.setDataSource(context, musicUri);						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						 try {
							player.setDataSource(fb.filePath);						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
					if(isplaying){
						// A different row is playing: its flag is cleared, and the player is
						// stopped and reset to idle so a new source can be set, then prepared and
						// started. A click on the row already playing only stops it.
						if(position != lastPlayPosition){
							fileList.get(lastPlayPosition).isplaying = false;
							player.stop();
							player.reset();
							isplaying = false;
							fb.isplaying = false;
							if(position == 2){
								try {
									player.setDataSource(context, musicUri);								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{
								try {
									player.setDataSource(fb.filePath);								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								player.prepare();
								player.start();
								isplaying = true;
								fb.isplaying = true;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								// After a failed prepare the player is reset so a later click can
								// set a source again.
								player.reset();
							}
						}else{
							player.stop();
							player.reset();
							isplaying = false;
							fb.isplaying = false;
						}
						
						
					}else{
						try {
							player.prepare();
							player.start();
							isplaying = true;
							fb.isplaying = true;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							player.reset();
						}
					}
					lastPlayPosition = position;
					// Redrawing the rows makes each listen label follow its FileBean's isplaying
					// flag.
					listAdapter.notifyDataSetChanged();
				}	
			});
			if(fb.isplaying)
				holder.btn_listen.setText("停止");
			else
				holder.btn_listen.setText("试听");
			return convertView;
		}	
	}
	class Holder{
		ImageView im_filder;
		TextView fildername;
		TextView btn_listen;
		TextView fileSize;		
	}
	/**
	 * On a message with what 1, arg1 is a row index; the label in a view built for that row is set
	 * to the listen text, and the list is refreshed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int num = msg.arg1;
				Holder item = (Holder) listAdapter.getView(num, null, null)
						.getTag();
				item.btn_listen.setText("试听");
				listAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources once the activity ends.
		if(player != null)
		player.release();
	}
}

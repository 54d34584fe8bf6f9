/*
 * Holds one row of the ring chooser: name, display size, path, preview state and a type code.
 * compareTo sorts folders before every other type, and orders rows within each group by lowercase
 * name.
 */
package cn.ralvitor.ecalendar.pad.setting;

public class FileBean implements Comparable<FileBean>{
	public static final int RESOUCE_FOLDER = 6;
	public static final int RESOUCE_AUDIO = 4;
	public static final int RESOUCE_DROPBACK = 7;
	
	public String fileName = "";
	public String fileSize = "";
	public String filePath = "";
	public boolean isplaying = false;
	//4--音频 6--文件夹 7--..返回
	public int resouceType = 0;
	@Override
	public int compareTo(FileBean another) {
		// A folder against a non-folder gives -1 or 1 whichever side it is on, so folders always
		// lead.
		if(this.resouceType ==FileBean.RESOUCE_FOLDER
				||another.resouceType == FileBean.RESOUCE_FOLDER){
			if(this.resouceType ==FileBean.RESOUCE_FOLDER
					&&another.resouceType ==FileBean.RESOUCE_FOLDER){
				return this.fileName.toLowerCase().compareTo(another.fileName.toLowerCase()); 
			}else{
				if(this.resouceType ==FileBean.RESOUCE_FOLDER){
					return -1;
				}else{
					return 1;
				}
			}
		}else{
			if (this.fileName == null)  throw new IllegalArgumentException(); 
			return this.fileName.toLowerCase().compareTo(another.fileName.toLowerCase());
		}
		
	}
}

/*
 * Plain holder of view references for one row of the question detail list. The adapter sets only
 * the fields that row's layout uses, so the question row and the reply rows each leave some fields
 * null.
 */
package cn.evnenia.anche.question;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnenia.anche.base.ACGridView;
import cn.evnenia.anche.base.CircleImageView;

public class ItemViewHolder{
	public TextView userName;
	public TextView time;
	public TextView answerCount;
	public TextView carCategory;
	public TextView content;
	public ACGridView imageGrid;
	public CircleImageView userHead;
	public LinearLayout itemLayout;
	public ImageView newMessageIcon;
	public ImageView selectedImage;
	public TextView extraText;
	public TextView otherName;
	
	public TextView adoptButton;
	
	public TextView firstFloorLabel;
	public TextView secondFloorLabel;
	public TextView answerLabel;
	
}

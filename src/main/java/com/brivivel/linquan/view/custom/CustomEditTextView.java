/*
 * Builds an input row from an inflated layout with a left icon, a centre EditText and a right
 * action icon, then configures them from XML attributes in the two-argument constructor. initView
 * finds the child views and calls addListener. Its listeners show the right icon only while there
 * is text, switch between active and normal backgrounds on focus changes, and route right-icon
 * clicks. The isDelete flag, set during construction, decides whether a click clears the text or
 * calls the registered OnRightViewClickListener.
 */
package com.brivivel.linquan.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.DimenUtils;

/**
 * 带左侧状态图片和右侧执行的动作按钮的自定义EditTextView
 */
public class CustomEditTextView extends LinearLayout {

	/**
	 * 左侧标识图
	 */
    private ImageView leftImageView;
    
    /**
     * 中间输入框
     */
    private EditText centerEditText;
    
    /**
     * 右侧用户操作按钮
     */
    private ImageView rightImageView;
    
    /**
     * 获得或失去焦点时需要改变背景色的布局
     */
    private RelativeLayout editLayout;
    
    /**
     * 右侧按钮点击事件监听
     */
    private OnRightViewClickListener mRightViewClickListener;

    /**
     * 右侧按钮点击事件监听回调
     */
    public interface OnRightViewClickListener {
        /**
         * Called only when the right icon is tapped and isDelete is false.
         */
        public void OnRightViewClick();
    }
    public void setOnRightViewClickListener(OnRightViewClickListener listener) {
        mRightViewClickListener = listener;
    }

    /**
     * Used when inflated from XML; initView must run first because every attribute step below
     * writes to the child views it looks up.
     */
    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // 属性设置
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomEditTextView);

        // 左边的标识图设置为传入的参数；如果没有传，则报错
        int attr_id = mTypedArray.getResourceId(R.styleable.CustomEditTextView_cet0LeftIcon, -1);

        // The left icon attribute is mandatory: a layout that omits it fails at inflation with a
        // RuntimeException.
        if (attr_id == -1) {
            throw new RuntimeException("左边标识图像资源未设置");
        }

        leftImageView.setImageResource(attr_id);


        // 获取右侧按钮资源，如果没有，则右侧按钮为删除功能
        mTypedArray.getDrawable(R.styleable.CustomEditTextView_cet1RightIcon);

        int right_id =  mTypedArray.getResourceId(R.styleable.CustomEditTextView_cet1RightIcon, -1);

        // With no right icon attribute, the layout's own right image stays and the button clears
        // the text; otherwise clicks go to the listener.
        if (right_id == -1) {
            this.isDelete = true;

        } else {
            rightImageView.setImageResource(right_id);
        }


        // 获取输入框的占位文字
        String hint = mTypedArray.getString(R.styleable.CustomEditTextView_cet2Hint);
        centerEditText.setHint(hint);


        // 获取输入字体的大小
        float textsize = mTypedArray.getDimension(R.styleable.CustomEditTextView_cet4TextSize, 14);
        // getDimension returns the default 14 when the attribute is absent, and setTextSize(float)
        // reads that value as sp; a supplied dimension is already in pixels, so it is applied with
        // COMPLEX_UNIT_PX.
        if (textsize == 14) {
            centerEditText.setTextSize(textsize);
        } else {
            centerEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        }

        // 动态设置左侧图像大小
        RelativeLayout.LayoutParams leftImageViewParams = (RelativeLayout.LayoutParams) leftImageView
                .getLayoutParams();
        int leftscal = mTypedArray.getDimensionPixelSize(R.styleable.CustomEditTextView_cet3LeftIconSize, 36);
        // Same pattern for the icon: a missing attribute yields 36, which is passed through
        // DimenUtils.dpToPx, while a supplied size is used unchanged for both width and height.
        if (leftscal == 36) {
            leftscal = DimenUtils.dpToPx(getResources(), leftscal);
        }
        leftImageViewParams.width = leftscal;
        leftImageViewParams.height = leftscal;
        leftImageView.setLayoutParams(leftImageViewParams);

        // 获取输入类型
        int inputtype = mTypedArray.getInt(R.styleable.CustomEditTextView_cet5InputType, 0);

        // Values 0 to 4 map to text, email, password, phone and number; any other value leaves the
        // EditText's input type unchanged.
        switch (inputtype) {
            case 0:// text
                centerEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:// email
                centerEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_CLASS_TEXT);
                break;
            case 2:// pwd
                centerEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                break;
            case 3:// phone
                centerEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:// number
                centerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        // The TypedArray is recycled only after every attribute has been read.
        mTypedArray.recycle();
    }

    /**
     * 是否是删除操作
     */
    private boolean isDelete;

    /**
     * Code-only constructor: no attributes are read, so no left icon is set and isDelete stays
     * false, meaning right-icon clicks go to the listener.
     */
    public CustomEditTextView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化
     *
     */
    private void initView(Context context) {
        // Inflated with no parent, then attached to this LinearLayout by the addView call below.
        View view = View.inflate(context, R.layout.custom_edit_text_layout,
                null);
        leftImageView = (ImageView) view.findViewById(R.id.left);
        rightImageView = (ImageView) view.findViewById(R.id.right);
        centerEditText = (EditText) view.findViewById(R.id.edit);
        editLayout = (RelativeLayout) view.findViewById(R.id.editLayout);

        // 1.初始化自定义输入框整体背景色；
        if(centerEditText.isFocused()){
        	// Sets the starting backgrounds to match the current focus before any focus change
        	// event arrives.
        	editLayout.setBackgroundResource(R.drawable.input_special_bar_bg_active);
        	leftImageView.setBackgroundResource(R.drawable.input_bar_bg_active);
        }else{
        	editLayout.setBackgroundResource(R.drawable.input_special_bar_bg_normal);
        	leftImageView.setBackgroundResource(R.drawable.input_bar_bg_normal);
        }
       
        // 2.初始化右侧操作删除按钮是否显示；
        if(centerEditText.getText().toString().length() > 0){
        	rightImageView.setVisibility(VISIBLE);
        }else{
        	rightImageView.setVisibility(GONE);
        }

        

        addView(view);

        // Listeners are attached here, after the child views are found, so both constructors get
        // the same behaviour.
        addListener();
    }

    /**
     * 添加监听
     */
    private void addListener() {
    	// 根据输入内容控制右侧按钮是否显示
        centerEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including setText calls, so clearing the text from code also
				// hides the right icon.
				if(s.length() > 0){
					rightImageView.setVisibility(View.VISIBLE);
		        }else{
		        	rightImageView.setVisibility(View.GONE);
		        }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // 处理状态栏颜色随焦点状态改变而改变
        centerEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Uses the same drawable pairs as the startup check in initView, so both places
				// must change together.
				if(hasFocus){
					editLayout.setBackgroundResource(R.drawable.input_special_bar_bg_active);
		        	leftImageView.setBackgroundResource(R.drawable.input_bar_bg_active);
		        }else{
		        	editLayout.setBackgroundResource(R.drawable.input_special_bar_bg_normal);
		        	leftImageView.setBackgroundResource(R.drawable.input_bar_bg_normal);
		        }
			}
		});
        
        // 处理点击右侧按钮操作
        rightImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text triggers onTextChanged with an empty sequence, which then
				// hides the right icon.
				if (isDelete) {
		         	// 是删除功能，默认是清空文本即可；
		         	centerEditText.setText("");
		         } else {
		         	// 如果是除了删除外的操作，则执行点击回调事件；
		             if (mRightViewClickListener != null) {
		                 mRightViewClickListener.OnRightViewClick();
		             }
		         }
			}
		});
        
       
    }

    /**
     * 设置输入类型
     * @param inputtyoe
     */
    public void setInputType(int inputtyoe) {
        // Replaces whatever input type the cet5InputType attribute set in the constructor.
        centerEditText.setInputType(inputtyoe);
    }

    public EditText getEditText() {
        return centerEditText;
    }
    
    /**
     * Returns the current contents converted to a String.
     */
    public String getText(){
    	return centerEditText.getText().toString();
    }
    
    public void setText(CharSequence text){
    	centerEditText.setText(text);
    }
}

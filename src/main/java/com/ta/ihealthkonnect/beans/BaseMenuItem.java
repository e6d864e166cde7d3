package com.ta.ihealthkonnect.beans;

/**
 * This is BaseMenuItem class it contains Item specific getter and setter
 * implementation and it is used in SlideBarMenu.
 * 
 */
public class BaseMenuItem {

	/**
	 * The value -1 marks an id that the constructor has not yet set; the constructor always
	 * overwrites all three ids.
	 */
	private int res_icon_id = -1; 	// This Holds base icon id
	private int res_text_id = -1;	// This Holds base text id
	private int res_icon_select_id = -1; // This Holds base select icon id
	/**
	 * A new item is neither selected nor a header until a setter changes it.
	 */
	private boolean isSelected = false;  // This Holds selected flag
	private boolean isHeader = false;	// This Holds header flag

	/**
	 * Constructor for this Class. It assigns the icon and text resource ids.
	 * 
	 * @param res_icon_id
	 * @param res_icon_select_id
	 * @param res_text_id
	 */
	public BaseMenuItem(int res_icon_id, int res_icon_select_id,
			int res_text_id) {
		// The select icon is the middle argument, but it is assigned last; keep the argument order
		// when calling.
		super();
		this.res_icon_id = res_icon_id;
		this.res_text_id = res_text_id;
		this.res_icon_select_id = res_icon_select_id;

	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public int getRes_icon_select_id() {
		return res_icon_select_id;
	}

	public void setRes_icon_select_id(int res_icon_select_id) {
		this.res_icon_select_id = res_icon_select_id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getRes_icon_id() {
		return res_icon_id;
	}

	public void setRes_icon_id(int res_icon_id) {
		this.res_icon_id = res_icon_id;
	}

	public int getRes_text_id() {
		return res_text_id;
	}

	public void setRes_text_id(int res_text_id) {
		this.res_text_id = res_text_id;
	}

}

package com.teltario.task.google.tasks;

/**
 * Base class for TaskListsObj and TasksObj
 */
public abstract class BasicTaskObj {
	/**
	 * Fields shared by task lists and tasks. Setters return this so calls can be chained.
	 */
	private String mETag;
	private String mTitle;
	private Long mUpdated;
	private Integer mId;
	private String mRemote_id;
	private Integer mDirty;
	private Integer mDel;
	
	// setter and getter
	/**
	 * 
	 * @return returns mRemote_id
	 */
	public String getRemote_id() {
		return mRemote_id;
	}
	
	/**
	 * 
	 * @param mRemote_id passed is mRemote_id
	 * @return returns current object
	 */
	public BasicTaskObj setRemote_id(String mRemote_id) {
		this.mRemote_id = mRemote_id;
		return this;
	}
	/**
	 * 
	 * @return returns mUpdated
	 */
	public Long getUpdated() {
		return mUpdated;
	}
	/**
	 * 
	 * @param mUpdated passed is mUpdated
	 * @return returns current object
	 */
	public BasicTaskObj setUpdated(Long mUpdated) {
		this.mUpdated = mUpdated;
		return this;
	}
	/**
	 * 
	 * @return returns mTitle
	 */
	public String getTitle() {
		return mTitle;
	}
	/**
	 * 
	 * @param mTitle passed is mTitle
	 * @return returns current object
	 */
	public BasicTaskObj setTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}
	/**
	 * 
	 * @param mETag passed is mETag
	 * @return returns current object
	 */
	public BasicTaskObj setETag(String mETag) {
		this.mETag = mETag;
		return this;
	}
	/**
	 * 
	 * @return returns mId
	 */
	public Integer getId() {
		return mId;
	}
	/**
	 * 
	 * @param mId passed is mId
	 * @return returns current object
	 */
	public BasicTaskObj setId(Integer mId) {
		this.mId = mId;
		return this;
	}
	/**
	 * 
	 * @return returns mDirty
	 */
	public boolean getDirty() {
		// Unboxes mDirty, so it throws NullPointerException if setDirty was never called or was
		// passed null. Any positive value counts as dirty.
		return (mDirty > 0);
	}
	/**
	 * 
	 * @param mDirty passed is mDirty
	 * @return returns current object
	 */
	public BasicTaskObj setDirty(Integer mDirty) {
		this.mDirty = mDirty;
		return this;
	}
	/**
	 * 
	 * @return returns mDel
	 */
	public boolean getDel() {
		// Same rule as getDirty: a null mDel throws on unboxing, and only values above 0 mean
		// deleted.
		return (mDel > 0);
	}
	/**
	 * 
	 * @param mDel passed is mDel
	 * @return returns current object
	 */
	public BasicTaskObj setDel(Integer mDel) {
		this.mDel = mDel;
		return this;
	}
	
	
	
	
}

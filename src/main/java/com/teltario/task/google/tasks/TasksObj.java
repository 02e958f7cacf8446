package com.teltario.task.google.tasks;

/**
 * Local task model. Its dates are kept as unparsed strings, and mCompleted as a raw Integer.
 */
public class TasksObj extends BasicTaskObj {
	/**
	 * completed date
	 */
	private String mCompletedDate;
	/**
	 * list id
	 */
	private Integer mList_id;
	
	private String mNotes;
	private String mDueDate;
	private Integer mCompleted;
	
	// setter and getter
	/**
	 * 
	 * @param local_list_id, passed is mList_id
	 */
	public TasksObj setListId(Integer local_list_id) {
		// Takes the local list id, as the parameter name states, not the remote list id.
		this.mList_id = local_list_id;
		return this;
	}
	
	/**
	 * 
	 * @return returns mCompleted
	 */
	public Integer getCompleted() {
		// May return null if setCompleted was never called, since no default is applied.
		return mCompleted;
	}
	
	/**
	 * 
	 * @param completed completed value to set
	 * @return returns current object
	 */
	public TasksObj setCompleted(Integer completed) {
		this.mCompleted = completed;
		return this;
	}
	/**
	 * @param completedDate sets mCompletedDate with completedDate
	 * @return returns current object
	 */
	public TasksObj setCompletedDate(String completedDate) {
		this.mCompletedDate = completedDate;
		return this;
	}
	/**
	 * @return returns mNotes
	 */
	public String getNotes() {
		return mNotes;
	}
	/**
	 * @param notes sets mNotes with notes
	 * @return returns current object
	 */
	public TasksObj setNotes(String notes) {
		this.mNotes = notes;
		return this;
	}
	/**
	 * @return returns mDueDate
	 */
	public String getDueDate() {
		return mDueDate;
	}
	/**
	 * @param dueDate sets dueDate to mDueDate
	 * @return returns current object
	 */
	public TasksObj setDueDate(String dueDate) {
		this.mDueDate = dueDate;
		return this;
	}
	
	
	
	
}

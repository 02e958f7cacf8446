package com.teltario.task.google.tasks;

/**
 * This is a model for task list object
 */
public class TaskListsObj extends BasicTaskObj {
	private Long mAccount_id;
	private boolean mDelable;
	
	// accessories
	/**
	 * 
	 * @return returns mAccount_id
	 */
	public Long getAccount_id() {
		return mAccount_id;
	}

	/**
	 * 
	 * @param account_id, passed is mAccount_id
	 * @return returns current object
	 */
	public TaskListsObj setAccount_id(Long account_id) {
		this.mAccount_id = account_id;
		return this;
	}

	/**
	 * 
	 * @param delable, passed is mDelable
	 * @return returns current object
	 */
	public TaskListsObj setDelable(Integer delable) {
		
		// Only an explicit 0 makes the list non-deletable. null, 1 or any other value leaves it
		// deletable.
		if(delable != null && delable == 0)
			mDelable = false;
		else
			mDelable = true;
				
		return this;
	}

	
}

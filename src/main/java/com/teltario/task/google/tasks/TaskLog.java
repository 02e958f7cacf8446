/*
 * Groups static showLog overloads for local models, remote TaskList and Task objects, or a
 * remote-local pair in either order; every body is empty, so any call does nothing.
 */
package com.teltario.task.google.tasks;

import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

public class TaskLog {

	public static void showLog(TaskListsObj taskListObj) {
	}
	
	
	public static void showLog(TasksObj taskObj) {
	}
	

	
	public static void showLog(TaskList listitem) {
	}
	

	public static void showLog(Task task) {
	}

	
	public static void showLog(TaskList rItem, TaskListsObj lItem) {
	}

	
	public static void showLog(Task rItem, TasksObj lItem) {
	}
	
	
	public static void showLog(TasksObj lItem, Task rItem) {
	}
	
	public static void showLog(TaskListsObj lItem, TaskList rItem) {
	}
	
}

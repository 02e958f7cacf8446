package com.teltario.task.utility;

public final class TaskUtils2 {
}

package kd.bos.workflow.engine.msg;

/**
 * Stand-in of the workflow's message scenes, grouped by the kind of record they concern: a
 * pending task, a process instance (execution) or a handled (history) task.
 */
public enum MessageTypeEnum {
	TASK("task", Kind.TASK),
	TASKREMIND("taskremind", Kind.TASK),
	TRANSFER("transfer", Kind.TASK),
	EXECUTION("execution", Kind.EXECUTION),
	PROCESSEND("processend", Kind.EXECUTION),
	HISTASK("histask", Kind.HISTASK),
	TASKWITHDRAW("taskwithdraw", Kind.HISTASK);

	private enum Kind {
		TASK, EXECUTION, HISTASK
	}

	private final String scene;
	private final Kind kind;

	MessageTypeEnum(String scene, Kind kind) {
		this.scene = scene;
		this.kind = kind;
	}

	private static boolean is(String scene, Kind kind) {
		for (MessageTypeEnum type : values()) {
			if (type.scene.equals(scene)) {
				return type.kind == kind;
			}
		}
		return false;
	}

	public static boolean isTaskMessageType(String scene) {
		return is(scene, Kind.TASK);
	}

	public static boolean isExecutionMessageType(String scene) {
		return is(scene, Kind.EXECUTION);
	}

	public static boolean isHisTaskMessageType(String scene) {
		return is(scene, Kind.HISTASK);
	}
}

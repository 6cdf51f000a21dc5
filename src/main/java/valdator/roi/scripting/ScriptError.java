/*
 * Turns a Java throwable or a script error object into a one-line message and a multi-line details
 * text. Both constructors enter a Rhino context and recurse through nested causes, unwrapping Java
 * exceptions held in script values and script objects thrown from Java. If the last throwable
 * visited was a Rhino exception, its Java stack trace is appended as an "Origin" section. The
 * message is the throwable's own message, or failing that the first text written.
 */
package valdator.roi.scripting;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;

public class ScriptError {
	private final String message;
	private final String details;
	/**
	 * Starts as the throwable's message (null for the Scriptable constructor); addMessage fills it
	 * only while it is null or empty.
	 */
	private String firstMessage;
	/**
	 * Rhino exceptions keep it set; other throwables clear it, since their Java stack is already
	 * printed inline.
	 */
	private Throwable lastThrowable;

	public ScriptError(Throwable throwable) {
		firstMessage = throwable.getMessage();
		final StringBuilder st = new StringBuilder();
		try (EngineFactory.EngineSession session = new EngineFactory.EngineSession()) {
			stringify(st, throwable);
		}
		if (lastThrowable != null) {
			final StringWriter sw = new StringWriter();
			lastThrowable.printStackTrace(new PrintWriter(sw));
			newLine(st);
			st.append("Origin: ");
			st.append(sw.toString());
		}
		this.message = firstMessage;
		this.details = st.toString();
	}

	public ScriptError(Scriptable error) {
		final StringBuilder st = new StringBuilder();
		try (EngineFactory.EngineSession session = new EngineFactory.EngineSession()) {
			stringify(st, error);
		}
		if (lastThrowable != null) {
			final StringWriter sw = new StringWriter();
			lastThrowable.printStackTrace(new PrintWriter(sw));
			newLine(st);
			st.append("Origin: ");
			st.append(sw.toString());
		}
		this.message = firstMessage;
		this.details = st.toString();
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}

	private void stringify(StringBuilder st, Throwable throwable) {
		lastThrowable = throwable;
		if (throwable instanceof JavaScriptException) {
			// A Java throwable thrown from script is formatted in its place, and a script object
			// is formatted by its properties; other values fall through to the exception's own
			// message and stack.
			Object value = ((JavaScriptException) throwable).getValue();
			if (value instanceof NativeJavaObject) {
				value = ((NativeJavaObject) value).unwrap();
				if (value instanceof Throwable) {
					stringify(st, (Throwable) value);
					return;
				}
			}
			if (value instanceof Scriptable) {
				stringify(st, (Scriptable) value);
				return;
			}
		}
		addMessage(st, throwable.getMessage());
		if (throwable instanceof RhinoException) {
			// Script frames are rendered in Java style; the Java stack of this exception is left
			// for the Origin section.
			for (ScriptStackElement sse : ((RhinoException) throwable).getScriptStack()) {
				newLine(st);
				sse.renderJavaStyle(st);
			}
		} else {
			lastThrowable = null;
			for (StackTraceElement ste : throwable.getStackTrace()) {
				newLine(st);
				st.append("\tat ");
				st.append(ste.toString());
			}
		}
		Throwable cause = throwable.getCause();
		// Skips a cause that points back to the same throwable.
		if (cause != null && cause != throwable) {
			newLine(st);
			st.append("Caused by: ");
			stringify(st, cause);
		}
	}

	private void stringify(StringBuilder st, Scriptable error) {
		Object message = ScriptableObject.getProperty(error, "message");
		Object stack = ScriptableObject.getProperty(error, "stack");
		Object javaException = ScriptableObject.getProperty(error, "javaException");
		Object cause = ScriptableObject.getProperty(error, "cause");
		// When none of the four properties exist, as with a thrown plain object, the whole value
		// is appended in its string form.
		if ((message == UniqueTag.NOT_FOUND) && (stack == UniqueTag.NOT_FOUND) && (javaException == UniqueTag.NOT_FOUND) && (cause == UniqueTag.NOT_FOUND)) {
			addMessage(st, error);
			return;
		}
		addMessage(st, message);
		if (stack instanceof String) {
			newLine(st);
			st.append(stack);
		}
		// A wrapped Java exception takes precedence over cause; a script cause recurses, and any
		// other present cause is appended as text.
		if (javaException instanceof NativeJavaObject) {
			javaException = ((NativeJavaObject) javaException).unwrap();
			if (javaException instanceof Throwable) {
				newLine(st);
				st.append("Caused by: ");
				stringify(st, (Throwable) javaException);
			}
		} else if (cause instanceof Scriptable) {
			newLine(st);
			st.append("Caused by: ");
			stringify(st, (Scriptable) cause);
		} else if (cause != null && cause != UniqueTag.NOT_FOUND) {
			newLine(st);
			st.append("Caused by: ");
			addMessage(st, cause);
		}
	}

	private void addMessage(StringBuilder st, Object message) {
		// null and missing values print as "null" or "undefined" and never become the message.
		if (message == null || message == UniqueTag.NULL_VALUE) {
			st.append("null");
		} else if (message == UniqueTag.NOT_FOUND) {
			st.append("undefined");
		} else {
			st.append(message);
			if (firstMessage == null || firstMessage.isEmpty()) {
				firstMessage = message.toString();
			}
		}
	}

	/**
	 * Adds a newline only after existing text that does not already end with one, so details never
	 * start with or repeat blank lines.
	 */
	private void newLine(StringBuilder st) {
		int len = st.length();
		if (len > 0 && st.charAt(len - 1) != '\n') {
			st.append("\n");
		}
	}
}

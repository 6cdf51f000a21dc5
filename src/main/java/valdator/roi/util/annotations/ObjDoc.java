/*
 * Declares runtime-visible annotations for documenting object classes. ObjDoc assigns a type to
 * one or more groups, an ordering position and a description. ObjDocAttribute and ObjDocExternal
 * mark attribute-describing methods and external provider class names.
 */
package valdator.roi.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an object class for documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ObjDoc {

	public enum Group
	{
		AUDIT("audit"),
		D4WADDRESS("d4waddress"),
		D4WCALENDAR("d4wcalendar"),
		D4WFORUM("d4wforum"),
		D4WWIKI("d4wwiki"),
		D4W("d4w"),
		PREVIEW("preview"),
		USERMANAGEMENT("usermanagement"),
		RELATION("relation"),
		FOLDER("folder"),
		MENU("menu"),
		FILE("file"),
		FILEADAPTOR("fileadaptor"),
		NOTE("note"),
		WORKFLOW("workflow"),
		MAIL("mail"),
		MAILADAPTOR("mailadaptor"),
		METADB("metaDb"),
		BACKEND("backend"),
		ADMINISTRATION("administration");
		
		/**
		 * The label returned by toString. It is lower case except METADB, whose label is "metaDb".
		 */
		private String name;
		
		Group(String name)
		{
			this.name = name;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
		
	}
	
	Group[] groups();

	/**
	 * The default is the largest int, so a class without an explicit position compares after every
	 * class that sets one.
	 */
	int position() default Integer.MAX_VALUE;

	String description() default "";
}

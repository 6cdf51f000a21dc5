package valdator.roi.timephasedaction.common;

import java.io.Serializable;

/**
 * A time-phased action the user may choose: its name (the MetaDb bundle) and the text key of its
 * label.
 */
public class TimePhasedActionBean implements Serializable
{
   /**
    * Both values are null until set.
    */
   private String action = null;

   private String textkey = null;

   public String getAction()
   {
      return action;
   }

   public void setAction(final String action)
   {
      this.action = action;
   }

   public String getTextkey()
   {
      return textkey;
   }

   public void setTextkey(final String textkey)
   {
      this.textkey = textkey;
   }
}

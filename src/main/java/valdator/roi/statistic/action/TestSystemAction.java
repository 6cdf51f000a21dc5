/*
 * Test action that exercises the form and task handling. formCreate builds one boolean and one
 * string field, two buttons and two attachments directly as FormItem objects. runActionSync prints
 * each uploaded attachment to standard output and returns true, and runActionAsync only waits.
 */
package valdator.roi.statistic.action;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.string.StringConverterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class TestSystemAction extends SystemAction {

    private static final TestSystemAction instance = new TestSystemAction(
            CoreStatistic.getInstance().getGroup("Actions")
    );

    protected TestSystemAction(Statistic parent) {
        super(parent);
    }

    public static TestSystemAction getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Test action";
    }

    @Override
    public String getShortDescription() {
        return "Test action";
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {

        // Built as a plain list with FormItem constructors rather than the FormItem.Collection
        // builder the other actions use.
        Collection<FormItem> attrs = new ArrayList<FormItem>();

        FormItem testAttr = new FormItem("testAttrBool", true, FormItem.ConfigDataType.BOOL);

        testAttr.setDescription("Testattribute boolean");
        attrs.add(testAttr);

        FormItem testAttr2 = new FormItem("testAttrString", "", FormItem.ConfigDataType.STRING);

        testAttr2.setDescription("Testattribute string");
        attrs.add(testAttr2);

        FormItem testAttr3 = new FormItem("testAttrButton1", null, FormItem.ConfigDataType.BUTTON);

        testAttr3.setDescription("Button 1");
        attrs.add(testAttr3);

        FormItem testAttr4 = new FormItem("testAttrButton2", null, FormItem.ConfigDataType.BUTTON);

        testAttr4.setDescription("Button 2");
        attrs.add(testAttr4);

        FormItem testAttachment1 = new FormItem("testAttachment1", null, FormItem.ConfigDataType.ATTACHMENT);

        testAttachment1.setDescription("Attachment 1");
        attrs.add(testAttachment1);

        FormItem testAttachment2 = new FormItem("testAttachment2", null, FormItem.ConfigDataType.ATTACHMENT);

        testAttachment2.setDescription("Attachment 2");
        attrs.add(testAttachment2);

        return attrs;
    }

    @Override
    public void runActionAsync(Map<String, Object> args) throws SystemTaskException {
        try {
            // One second here and ten more in the loop, about 11 seconds in total.
            Thread.sleep(1000);

            for (int i = 0; i < 10; i++) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // Any failure, such as an interrupted sleep, is wrapped in a SystemTaskException.
            throw new SystemTaskException(e);
        }
    }

    @Override
    public boolean runActionSync(Map<String, Object> args) throws SystemTaskException {

        @SuppressWarnings("unchecked")
        Map<String, Attachment> attachments = (Map<String, Attachment>) args.get("attachments");

        // For each attachment, prints its form key, file name and content type, then its full
        // content.
        for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
            System.out.println("Name: " + entry.getKey());
            System.out.println("File: " + entry.getValue().getFileName());
            System.out.println("Content Type: " + entry.getValue().getContentType());
            // The whole stream is read into a String, so an upload is printed in full.
            System.out.println(StringConverterUtils.toString(entry.getValue().getStream()));
        }

        // Returns true whatever the attachments hold.
        return true;
    }
}

/* Stand-in for the host platform (kd.bos): an attachment panel holding the attachments' data. Not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key, IFormView view) {
        super(key, view);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
    }

    /** Host side: the user uploads an attachment. */
    public void upload(Map<String, Object> attachment) {
        attachments.add(attachment);
    }
}

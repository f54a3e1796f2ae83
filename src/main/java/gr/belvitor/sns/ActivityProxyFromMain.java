/*
 * Separate activity class that reuses ParentFromMainAndViewActivity unchanged and adds no
 * behaviour of its own.
 */
package gr.belvitor.sns;

public class ActivityProxyFromMain extends ParentFromMainAndViewActivity{
}

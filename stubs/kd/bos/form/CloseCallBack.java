// Stand-in for the host platform: what a page calls back when it closes.
package kd.bos.form;

public class CloseCallBack {
}

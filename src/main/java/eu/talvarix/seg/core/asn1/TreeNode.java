package eu.talvarix.seg.core.asn1;

final class TreeNode {
    protected int start;
    protected int end;
    protected TreeNode parent;
    protected String label;
    protected int depth;
    protected byte kind;

    protected TreeNode() {
        // label starts as 63 NUL characters, not as an empty string.
        label = new String(new char[63]);
    }
}

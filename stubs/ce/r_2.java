package ce;

import java.util.List;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the outcome of a
 * requirements check, every requirement with its state.
 */
public class r_2 {
    private final List<p_2> mRequirements;

    r_2(List<p_2> requirements) {
        mRequirements = requirements;
    }

    public List<p_2> a() {
        return mRequirements;
    }
}

package expression;

/**
 * One node of the parser's binding table: the token it stands for and the nodes bound to its left
 * and right, -1 for none.
 */
public final class EvalNode {
    public int tokenIndex;
    public int leftIndex;
    public int rightIndex;
}

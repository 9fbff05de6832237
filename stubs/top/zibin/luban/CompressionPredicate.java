// Stand-in for Luban's top.zibin.luban.CompressionPredicate (not served): false = pass the file
// through unchanged.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}

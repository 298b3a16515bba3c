// Stand-in for the success listener that ML Kit face detection calls, under the name the code
// uses; ML Kit isn't served by any registry reachable here.
package p9;

public interface h_2<T> {
    void b(T result);
}

// Marker for the local store of a contribution form.
package callback;

public interface ContributionListener {
}

package callback;

/**
 * Marker for the local store of a contribution form.
 */
public interface ContributionListener {
}

package org.mitre.implus.surrogate;

/**
 * What every surrogate carries: its quality and its sign post.
 */
public class SurrogateDetail {
	protected SurrogateQuality quality;
	protected SignPost signPost;

	public SurrogateDetail(SurrogateQuality quality, SignPost signPost) {
		this.quality = quality;
		this.signPost = signPost;
	}

	public SignPost getSignPost() {
		return signPost;
	}
}

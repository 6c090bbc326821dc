package kd.bos.url;

/**
 * Stand-in of the platform's URL service: the domain context URL is the system property
 * domain.contextUrl, by default this machine.
 */
public class UrlService {

	public static String getDomainContextUrl() {
		return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
	}
}

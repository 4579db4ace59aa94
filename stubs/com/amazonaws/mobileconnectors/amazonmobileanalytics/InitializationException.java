// Stand-in for AWS Mobile Analytics' InitializationException, which no registry serves.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
}

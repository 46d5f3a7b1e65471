// Stand-in for the Destaxa payment SDK dynamic-field holder (vendor SDK, not obtainable).
package br.com.destaxa.destaxasdk;

public class DestaxaSDKDynamicField {
}

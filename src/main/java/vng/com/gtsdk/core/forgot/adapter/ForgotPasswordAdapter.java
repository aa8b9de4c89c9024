/*
 * Strategy for submitting a password recovery request for an email that has already been checked.
 */
package vng.com.gtsdk.core.forgot.adapter;

public abstract class ForgotPasswordAdapter
{
    public abstract void submit(final String email);
}

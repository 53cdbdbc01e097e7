/*
 * Body of a device activation request, adding nothing to AppRequest's fields.
 */
package com.evlato.sdk.data.remote.request;

import com.evlato.sdk.data.remote.model.AppRequest;

public class ActivationRequest extends AppRequest {
}

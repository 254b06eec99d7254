/*
 * Receives the result of a visit request for a SetupVisitJob as a Retrofit callback. On success it
 * copies the visit token into the request interceptor's static field, saves it to preferences and
 * updates the job's visit refresh timer. It then stores the visitor token and the country id when
 * each is present. A failure is only logged, so values stored earlier stay in place.
 */
package unnamed;

import com.veltaren.android.client.helper.UdemyAPIRequestInterceptor;
import com.veltaren.android.dao.model.Visit;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.SetupVisitJob;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/************************************************************************
 * Stores visitor data: Visit token, visitor token, country
 *************************************************************************/
public class VisitSetupCallback implements Callback<Visit> {

    final SetupVisitJob job;

    public VisitSetupCallback(SetupVisitJob job) {
        this.job = job;
    }

    @Override
    public void success(Visit visit, Response response) {
        handleVisit(visit, response);
    }

    /**
     * Everything depends on a non-blank visit token. A null visit or a blank hash stores nothing,
     * even when visitor and country data are present. The response argument is not read.
     */
    public void handleVisit(Visit visit, Response response) {
        if (visit != null) {
            String visitToken = visit.getHash();
            if (StringUtils.isNotBlank(visitToken)) {
                UdemyAPIRequestInterceptor.visitToken = visitToken;
                // The static interceptor field and the preference receive the same value.
                job.application.addToSharedPref("com.veltaren.android.sa.wordpress.visit", UdemyAPIRequestInterceptor.visitToken);
                SetupVisitJob.updateVisitRefreshTimer(job.application);

                // Visitor and country are each optional and are handled separately. A null visitor
                // or a blank visitor hash leaves the previous visitor token untouched, and the
                // country step still runs.
                if (visit.getVisitor() != null) {
                    String visitorToken = visit.getVisitor().getHash();
                    if (StringUtils.isNotBlank(visitorToken)) {
                        UdemyAPIRequestInterceptor.visitorToken = visitorToken;
                        job.application.addToSharedPref("com.veltaren.android.sa.wordpress.visitor", UdemyAPIRequestInterceptor.visitorToken);
                    }
                }
                if (visit.getCountry() != null) {
                    String countryId = visit.getCountry().getId();
                    if (StringUtils.isNotBlank(countryId)) {
                        // The country id is saved only to preferences, not to the interceptor.
                        job.application.addToSharedPref("com.veltaren.android.sa.wordpress.country", countryId);
                    }
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        L.e(error);
    }
}

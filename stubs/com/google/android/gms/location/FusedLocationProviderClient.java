// Stand-in for Google Play services' FusedLocationProviderClient, which needs the Play services
// app: it hands on to Android's LocationManager, the GPS provider for high accuracy and the
// network provider otherwise. Tasks come from play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Play services blends its sources; here the priority picks one platform provider: high
     * accuracy gives GPS, any other value the network provider.
     */
    private static String provider(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        CancellationSignal signal = new CancellationSignal();
        token.onCanceledRequested(signal::cancel);
        LocationManagerCompat.getCurrentLocation(locationManager, provider(priority), signal,
                ContextCompat.getMainExecutor(context), source::trySetResult);
        return source.getTask();
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        // Updates come from that one provider, with a zero minimum distance.
        locationManager.requestLocationUpdates(provider(request.priority), request.intervalMillis, 0f, forward, looper);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}

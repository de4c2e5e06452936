/*
 * Runs the card loop: it opens ScanActivity for a result, takes the scanned URL from the
 * "SCAN_RESULT" extra, resolves it on a background thread through ApiClient, and opens the song
 * link in the chosen streaming service's app. The background task never touches views; every
 * outcome is posted back with runOnUiThread, where setLoading and the dialogs run. The dialogs and
 * the final launch first check isFinishing and isDestroyed, because a lookup can end after the
 * activity is gone.
 */
package de.vellezo.linkster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.vellezo.linkster.model.SongResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult tell the scanner's answer apart from any other
     * result.
     */
    private static final int REQUEST_SCAN = 1;

    private Button btnNextCard;
    private ProgressBar progressBar;

    /**
     * Read from the "service" intent extra; its providerKey, packageName, displayName and
     * backgroundPlayback flag steer every later step.
     */
    private StreamingService selectedService;

    /**
     * A single thread, so lookups run one after another in the order the cards were scanned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        btnNextCard = findViewById(R.id.btnNextCard);
        progressBar = findViewById(R.id.progressBar);

        selectedService = (StreamingService) getIntent().getSerializableExtra("service");
        if (selectedService == null) {
            selectedService = StreamingService.DEEZER;
        }

        // A recreated activity (rotation) keeps the scanner already started for it.
        if (savedInstanceState == null) startScanner();

        btnNextCard.setOnClickListener(v -> startScanner());
    }

    private void startScanner() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN) {
            // A cancelled scan or a result without data does nothing and leaves the loading state
            // untouched.
            if (resultCode == RESULT_OK && data != null) {
                String url = data.getStringExtra("SCAN_RESULT");
                if (url != null) handleScannedUrl(url);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleScannedUrl(String url) {
        // Set before the work is queued; each of the three outcome paths below clears it again on
        // the UI thread.
        setLoading(true);

        executor.execute(() -> {
            try {
                ApiClient client = ApiClient.getInstance();
                // Runs on the executor thread because resolve does blocking network I/O; null
                // means the server reported the card as not found.
                SongResult song = client.resolve(url);

                if (song == null) {
                    runOnUiThread(() -> {
                        setLoading(false);
                        showErrorDialog(
                            "Song nicht gefunden",
                            "Dieser QR-Code ist keiner bekannten Hitster-Karte zugeordnet."
                        );
                    });
                    return;
                }

                // A song can be known but lack a link for this service, for example when the
                // provider map has no entry for its key.
                String serviceUrl = song.getUrlFor(selectedService.providerKey);
                if (serviceUrl == null) {
                    runOnUiThread(() -> {
                        setLoading(false);
                        showNotAvailableDialog(song.toString());
                    });
                    return;
                }

                runOnUiThread(() -> openInService(song, serviceUrl));

            } catch (Exception e) {
                runOnUiThread(() -> {
                    setLoading(false);
                    showErrorDialog("Fehler", e.getMessage());
                });
            }
        });
    }

    private void openInService(SongResult song, String url) {
        if (isFinishing() || isDestroyed()) return;
        setLoading(false);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pins the intent to the service's own app instead of letting the system pick a handler.
        intent.setPackage(selectedService.packageName);

        try {
            startActivity(intent);

            // For services that keep playing in the background, this activity is brought back 300
            // ms later; REORDER_TO_FRONT reuses the existing instance rather than stacking a new
            // one.
            if (selectedService.backgroundPlayback) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent bringBack = new Intent(this, GameActivity.class);
                    bringBack.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(bringBack);
                }, 300);
            }
        } catch (ActivityNotFoundException e) {
            // When that app is not installed, the same URL is opened without a package so any
            // handler can take it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void showNotAvailableDialog(String songName) {
        if (isFinishing() || isDestroyed()) return;
        // "Next Card" restarts the scanner straight away; "Cancel" only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Nicht verfügbar")
                .setMessage("\"" + songName + "\"\n\nist auf " + selectedService.displayName + " nicht verfügbar.\n\nBitte ziehe die nächste Karte.")
                .setPositiveButton("Nächste Karte", (d, w) -> startScanner())
                .setNegativeButton("Abbrechen", null)
                .show();
    }

    private void showErrorDialog(String title, String message) {
        if (isFinishing() || isDestroyed()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Progress bar and button always flip together, so no second scan can start while a lookup is
     * pending.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnNextCard.setEnabled(!loading);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from taking new tasks; a lookup already running still finishes, but
        // its dialog or song is dropped once this activity is finishing or destroyed.
        executor.shutdown();
    }
}

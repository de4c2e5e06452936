package de.vellezo.linkster;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/** Startbildschirm: Streaming-Dienst wählen und das Spiel starten. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Spinner spinnerService = findViewById(R.id.spinnerService);
        // The adapter shows each service by its toString, the display name.
        ArrayAdapter<StreamingService> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, StreamingService.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerService.setAdapter(adapter);

        findViewById(R.id.btnScan).setOnClickListener(v -> {
            Intent intent = new Intent(this, GameActivity.class);
            intent.putExtra("service", (StreamingService) spinnerService.getSelectedItem());
            startActivity(intent);
        });
    }
}

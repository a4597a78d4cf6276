/*
 * Shows one analytics event's name, parameter count, timestamp, optional cache attempt id and
 * parameters, all read from the launching intent's extras. onCreate sets the layout, binds the
 * views to lateinit fields, adds an up arrow to the toolbar, and then fills in the views. Binding
 * must come first because loading writes into those fields. Parameters come from a nested Bundle,
 * and each one becomes a key/value row, added in alphabetical key order.
 */
package adsmanager.core.debug

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import adsmanager.core.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Activity for displaying detailed information about a specific analytics event
 */
class AnalyticsEventDetailsActivity : AppCompatActivity() {
  
  private lateinit var toolbar: Toolbar
  private lateinit var eventNameValue: TextView
  private lateinit var parameterCountValue: TextView
  private lateinit var timestampValue: TextView
  private lateinit var cacheAttemptIdValue: TextView
  private lateinit var parametersContainer: LinearLayout
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_analytics_event_details)
    
    // setupViews must run before loadEventData because loading writes into the lateinit views;
    // with the order reversed, the first access throws UninitializedPropertyAccessException.
    setupViews()
    setupToolbar()
    loadEventData()
  }
  
  private fun setupViews() {
    // The !! makes a view id missing from the layout fail here with a NullPointerException rather
    // than later.
    toolbar = findViewById(R.id.toolbar)!!
    eventNameValue = findViewById(R.id.event_name_value)!!
    parameterCountValue = findViewById(R.id.parameter_count_value)!!
    timestampValue = findViewById(R.id.timestamp_value)!!
    cacheAttemptIdValue = findViewById(R.id.cache_attempt_id_value)!!
    parametersContainer = findViewById(R.id.parameters_container)!!
  }
  
  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
      title = "Event Details"
    }
  }
  
  override fun onSupportNavigateUp(): Boolean {
    // Up navigation goes through the same handling as the back button, and returning true marks it
    // as handled.
    onBackPressed()
    return true
  }
  
  private fun loadEventData() {
    // Get event data from intent
    val eventName = intent.getStringExtra("event_name") ?: "Unknown Event"
    // With no timestamp extra the value is 0, which formats as the start of the Unix epoch shifted
    // to the device's time zone.
    val eventTimestamp = intent.getLongExtra("event_timestamp", 0L)
    // The count is shown as sent rather than computed from the bundle, so it can differ from the
    // number of rows listed below.
    val parameterCount = intent.getIntExtra("parameter_count", 0)
    val cacheAttemptId = intent.getStringExtra("cache_attempt_id")
    val parametersBundle = intent.getBundleExtra("parameters")
    
    // Set basic event info
    eventNameValue.text = eventName
    parameterCountValue.text = parameterCount.toString()
    
    // Format and display timestamp
    val dateFormat = SimpleDateFormat("dd MMM yyyy 'at' HH:mm:ss 'GMT'Z", Locale.getDefault())
    val dateString = dateFormat.format(Date(eventTimestamp))
    timestampValue.text = dateString
    
    // Set cache attempt ID if available
    if (cacheAttemptId != null) {
      cacheAttemptIdValue.text = cacheAttemptId
    } else {
      // Without a cache attempt id the whole row is hidden instead of showing an empty value.
      findViewById<LinearLayout>(R.id.cache_attempt_id_row)?.visibility = View.GONE
    }
    
    // Load parameters
    loadParameters(parametersBundle)
  }
  
  private fun loadParameters(parametersBundle: Bundle?) {
    if (parametersBundle != null) {
      val keys = parametersBundle.keySet()
      // Sorting the keys gives a stable alphabetical order of rows, whatever order the Bundle's
      // key set returns.
      for (key in keys.sorted()) {
        val value = parametersBundle.get(key)
        // Because toString is called on a nullable value, a null parameter shows as the text
        // "null".
        addParameterItem(key, value.toString())
      }
    }
  }
  
  private fun addParameterItem(key: String, value: String) {
    val inflater = layoutInflater
    // attachToRoot is false, so the container supplies layout params while the row is added
    // explicitly at the end of this method.
    val parameterView = inflater.inflate(R.layout.analytics_parameter_item, parametersContainer, false)
    
    val keyView = parameterView.findViewById<TextView>(R.id.parameter_key)!!
    val valueView = parameterView.findViewById<TextView>(R.id.parameter_value)!!
    
    keyView.text = key
    valueView.text = value
    
    parametersContainer.addView(parameterView)
  }
}

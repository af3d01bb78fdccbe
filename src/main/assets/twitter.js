(function () {
  if (!document.querySelector('blockquote.twitter-tweet')) return;
  var s = document.createElement('script');
  s.async = true; s.charset = 'utf-8'; s.src = 'https://platform.twitter.com/widgets.js';
  document.body.appendChild(s);
})();
